// Stands in for the Sinch Android SDK's VideoScalingType (com.sinch.android.rtc.video.VideoScalingType).
package com.sinch.android.rtc.video;

public enum VideoScalingType {
    ASPECT_FIT, ASPECT_FILL
}
