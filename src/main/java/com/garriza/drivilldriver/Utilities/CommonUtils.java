/*
 * Small helpers for the device ID, a short toast and a titled dialog whose OK button only closes
 * it.
 */
package com.garriza.drivilldriver.Utilities;

import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garriza.drivilldriver.Helper.XuberApplication;

public class CommonUtils {

    public static String getDeviceId() {
        // Reads through the static application context, so it needs XuberApplication.onCreate to
        // have run. A missing ID is returned as an empty string.
        String id = Settings.Secure.getString(XuberApplication.Companion.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void showToastMessageShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorDialog(Context context, String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
