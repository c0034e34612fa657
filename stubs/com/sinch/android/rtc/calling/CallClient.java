// Stands in for the Sinch Android SDK's CallClient (com.sinch.android.rtc.calling.CallClient).
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.video.VideoController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Places and receives one user's calls. The network is this process: the call clients of the
 * started SinchClients, by user id.
 */
public class CallClient {
    private static final Map<String, CallClient> ONLINE = new HashMap<>();

    private final String userId;
    final VideoController videoController;
    private final List<CallClientListener> listeners = new ArrayList<>();
    private final Map<String, Call> calls = new HashMap<>();

    /** Stand-in wiring: made by SinchClient. */
    public CallClient(String userId, VideoController videoController) {
        this.userId = userId;
        this.videoController = videoController;
    }

    /** Stand-in wiring: SinchClient puts its user on the network when started, and takes it off (ending its calls). */
    public void setOnline(boolean online) {
        if (online) {
            ONLINE.put(userId, this);
        } else {
            ONLINE.remove(userId, this);
            for (Call call : new ArrayList<>(calls.values())) call.end();
        }
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    /** There is no telephone network in-process: such a call ends at once. */
    public Call callPhoneNumber(String phoneNumber) {
        Call call = place(phoneNumber, Collections.emptyMap(), false);
        // The call never reaches onCallProgressing or onCallEstablished: its listeners hear only
        // onCallEnded, one main-thread turn later, where the Sinch SDK would place the call over
        // the telephone network.
        new Handler(Looper.getMainLooper()).post(call::end);
        return call;
    }

    public Call callUser(String userId) {
        return callUser(userId, Collections.emptyMap());
    }

    public Call callUser(String userId, Map<String, String> headers) {
        return dial(userId, headers, false);
    }

    public Call callUserVideo(String userId, Map<String, String> headers) {
        return dial(userId, headers, true);
    }

    /** The call of that id while it lasts; null once it has ended. */
    public Call getCall(String callId) {
        return calls.get(callId);
    }

    void forget(Call call) {
        calls.remove(call.getCallId(), call);
    }

    private Call place(String to, Map<String, String> headers, boolean video) {
        Call call = new Call(UUID.randomUUID().toString(), this, to, headers, video, false);
        calls.put(call.getCallId(), call);
        return call;
    }

    /** Rings the callee's client if it is online (it hears onIncomingCall with the headers); else the call ends. */
    private Call dial(String to, Map<String, String> headers, boolean video) {
        Call call = place(to, headers, video);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (call.isEnded()) return;
            CallClient callee = ONLINE.get(to);
            if (callee == null || callee == this || ONLINE.get(userId) != this) {
                call.end();
                return;
            }
            Call incoming = new Call(call.getCallId(), callee, userId, headers, video, true);
            callee.calls.put(incoming.getCallId(), incoming);
            call.ring(incoming);
            for (CallClientListener listener : new ArrayList<>(callee.listeners)) listener.onIncomingCall(callee, incoming);
        });
        return call;
    }
}
