/*
 * Plays and stops the two call sounds: a looping ringtone through MediaPlayer and a ringback tone
 * through ToneGenerator. Each play method first stops its own sound, so repeated plays never
 * stack. Each stop releases the native player and nulls the field, which makes a second stop a
 * no-op.
 */
package com.garriza.drivilldriver.sinch.setup;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

import com.garriza.drivilldriver.R;

/**
 * The sounds of a call: the ringtone of an incoming call and the progress tone an outgoing call
 * hears while the other side rings.
 */
public class AudioPlayer {

    private final Context mContext;
    private MediaPlayer mPlayer;
    private ToneGenerator mProgressTone;

    public AudioPlayer(Context context) {
        // The application context outlives any screen, so holding it here does not keep an
        // activity alive.
        this.mContext = context.getApplicationContext();
    }

    /** Loops the ringtone, unless the phone is set to silent or vibrate. */
    public void playRingtone() {
        stopRingtone();
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return;
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // The attributes mark the sound as a ringtone. MediaPlayer.create returns null when it
        // cannot build the player, which the next line handles.
        mPlayer = MediaPlayer.create(mContext, R.raw.call_ringtone, attributes, audioManager.generateAudioSessionId());
        if (mPlayer == null) return;
        mPlayer.setLooping(true);
        mPlayer.start();
    }

    public void stopRingtone() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** The ringback tone on the call stream, until stopped. */
    public void playProgressTone() {
        stopProgressTone();
        // Half volume: MAX_VOLUME is 100, so the tone plays at 50 on the voice-call stream.
        mProgressTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
        mProgressTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    public void stopProgressTone() {
        if (mProgressTone != null) {
            mProgressTone.stopTone();
            mProgressTone.release();
            mProgressTone = null;
        }
    }
}
