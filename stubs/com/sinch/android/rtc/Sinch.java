// Stands in for the Sinch Android SDK's entry point (com.sinch.android.rtc.Sinch), which no registry serves.
package com.sinch.android.rtc;

/** Builds clients of the in-process call network (see SinchClient). */
public final class Sinch {

    private Sinch() {
    }

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
