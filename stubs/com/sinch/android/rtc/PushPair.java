// Stands in for the Sinch Android SDK's PushPair (com.sinch.android.rtc.PushPair).
package com.sinch.android.rtc;

/** A push receiver of a call; the in-process stand-in reaches started clients directly and sends none. */
public interface PushPair {
}
