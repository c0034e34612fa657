package com.garriza.drivilldriver.Utilities;

import android.content.Context;
import android.text.SpannedString;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging, toast and currency helpers.
 */
public class Utilities {

    /** The Bangladeshi taka sign that prefixes amounts. */
    public static Spanned BAN_CURRENCY = new SpannedString("\u09F3");

    public void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showToast(Context context, String msg) {
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
