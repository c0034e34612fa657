package com.garriza.drivilldriver.Utilities;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class Utils {

    public static void showAttentionAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
