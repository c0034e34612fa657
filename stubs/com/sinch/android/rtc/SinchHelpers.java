// Stands in for the Sinch Android SDK's SinchHelpers (com.sinch.android.rtc.SinchHelpers).
package com.sinch.android.rtc;

import java.util.Map;

public final class SinchHelpers {

    private SinchHelpers() {
    }

    /** A push data message is Sinch's when it carries the "sinch" payload key. */
    public static boolean isSinchPushPayload(Map<String, String> payload) {
        return payload != null && payload.containsKey("sinch");
    }
}
