// Stands in for the Sinch Android SDK's CallDetails (com.sinch.android.rtc.calling.CallDetails).
package com.sinch.android.rtc.calling;

public class CallDetails {
    private final boolean videoOffered;

    CallDetails(boolean videoOffered) {
        this.videoOffered = videoOffered;
    }

    public boolean isVideoOffered() {
        return videoOffered;
    }
}
