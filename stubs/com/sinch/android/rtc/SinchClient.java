// Stands in for the Sinch Android SDK's client (com.sinch.android.rtc.SinchClient).
package com.sinch.android.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.video.VideoController;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's end of the in-process call network: once started, other started clients of this
 * process can call its user id, until it is terminated. Callbacks arrive on the main thread.
 */
public class SinchClient {
    private final String userId;
    private final AudioController audioController;
    private final VideoController videoController;
    private final CallClient callClient;
    private final List<SinchClientListener> listeners = new ArrayList<>();
    private boolean supportCalling;
    private boolean started;

    SinchClient(Context context, String userId) {
        this.userId = userId;
        audioController = new AudioController(context);
        videoController = new VideoController(context, userId);
        callClient = new CallClient(userId, videoController);
    }

    public void setSupportCalling(boolean supportCalling) {
        this.supportCalling = supportCalling;
    }

    /** The in-process network is always reachable, so there is no connection to watch. */
    public void startListeningOnActiveConnection() {
    }

    /** There is no push service in-process: a started client gets its calls directly. */
    public void setSupportPushNotifications(boolean supportPushNotifications) {
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /** Reachable for calls from now on if calling is supported; listeners hear onClientStarted. */
    public void start() {
        if (started) return;
        started = true;
        callClient.setOnline(supportCalling);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SinchClientListener listener : new ArrayList<>(listeners)) listener.onClientStarted(this);
        });
    }

    public boolean isStarted() {
        return started;
    }

    /** Ends this client's calls and takes it off the network; listeners hear onClientStopped. */
    public void terminate() {
        if (!started) return;
        started = false;
        callClient.setOnline(false);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SinchClientListener listener : new ArrayList<>(listeners)) listener.onClientStopped(this);
        });
    }
}
