// Stands in for MPAndroidChart's Utils (com.github.PhilJay:MPAndroidChart, not served here): the SDK level check.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {
    private Utils() {}

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
