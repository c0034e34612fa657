/*
 * Two activity-bound helpers: an untitled alert whose OK button only closes it, and a short toast.
 */
package com.garriza.drivilldriver.Utilities;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class Utils {

    public static void showAttentionAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
