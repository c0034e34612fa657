// Stands in for the Sinch Android SDK's error type (com.sinch.android.rtc.SinchError).
package com.sinch.android.rtc;

public interface SinchError {

    String getMessage();
}
