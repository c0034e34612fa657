// Stands in for the Sinch Android SDK's AudioController (com.sinch.android.rtc.AudioController).
package com.sinch.android.rtc;

import android.content.Context;
import android.media.AudioManager;

/** Mutes the microphone and routes call audio to the speaker through the platform's AudioManager. */
public class AudioController {
    private final AudioManager audioManager;

    AudioController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void mute() {
        audioManager.setMicrophoneMute(true);
    }

    public void unmute() {
        audioManager.setMicrophoneMute(false);
    }

    public void enableSpeaker() {
        audioManager.setSpeakerphoneOn(true);
    }

    public void disableSpeaker() {
        audioManager.setSpeakerphoneOn(false);
    }
}
