// Stands in for the Sinch Android SDK's Call (com.sinch.android.rtc.calling.Call).
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.video.VideoCallListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One end of a call between two clients of this process; the other end is its peer. Ringing,
 * answering, hanging up and pausing video act on both ends, whose listeners hear it on the main thread.
 */
public class Call {
    private enum State { INITIATING, PROGRESSING, ESTABLISHED, ENDED }

    private final String callId;
    private final CallClient client;
    private final String remoteUserId;
    private final Map<String, String> headers;
    private final CallDetails details;
    private final boolean incoming;
    private final List<CallListener> listeners = new ArrayList<>();
    private State state = State.INITIATING;
    private Call peer;

    Call(String callId, CallClient client, String remoteUserId, Map<String, String> headers, boolean video, boolean incoming) {
        this.callId = callId;
        this.client = client;
        this.remoteUserId = remoteUserId;
        this.headers = Collections.unmodifiableMap(new HashMap<>(headers));
        this.details = new CallDetails(video);
        this.incoming = incoming;
    }

    public String getCallId() {
        return callId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    /** The callee takes a ringing call: both ends are established and, on a video call, see each other. */
    public void answer() {
        if (!incoming || state != State.PROGRESSING) return;
        establish();
        peer.establish();
    }

    /** Ends the call at both ends, whether ringing or established. */
    public void hangup() {
        end();
    }

    /** Stops sending this end's video; the peer hears onVideoTrackPaused. */
    public void pauseVideo() {
        sendVideo(true);
    }

    public void resumeVideo() {
        sendVideo(false);
    }

    boolean isEnded() {
        return state == State.ENDED;
    }

    void ring(Call incoming) {
        peer = incoming;
        incoming.peer = this;
        state = State.PROGRESSING;
        incoming.state = State.PROGRESSING;
        tell(listener -> listener.onCallProgressing(this));
    }

    void end() {
        if (state == State.ENDED) return;
        boolean established = state == State.ESTABLISHED;
        state = State.ENDED;
        client.forget(this);
        if (established && details.isVideoOffered()) client.videoController.connect(null);
        tell(listener -> listener.onCallEnded(this));
        if (peer != null) peer.end();
    }

    private void establish() {
        state = State.ESTABLISHED;
        if (details.isVideoOffered()) client.videoController.connect(peer.client.videoController);
        tell(listener -> {
            listener.onCallEstablished(this);
            if (details.isVideoOffered() && listener instanceof VideoCallListener) ((VideoCallListener) listener).onVideoTrackAdded(this);
        });
    }

    private void sendVideo(boolean paused) {
        if (state != State.ESTABLISHED || !details.isVideoOffered()) return;
        client.videoController.setPaused(paused);
        peer.tell(listener -> {
            if (!(listener instanceof VideoCallListener)) return;
            if (paused) ((VideoCallListener) listener).onVideoTrackPaused(peer);
            else ((VideoCallListener) listener).onVideoTrackResumed(peer);
        });
    }

    private interface Event {
        void to(CallListener listener);
    }

    private void tell(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CallListener listener : new ArrayList<>(listeners)) event.to(listener);
        });
    }
}
