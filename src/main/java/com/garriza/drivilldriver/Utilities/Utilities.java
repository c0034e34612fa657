package com.garriza.drivilldriver.Utilities;

import android.app.Activity;
import android.content.Context;
import android.text.SpannedString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

    /** Hides the soft keyboard of the focused view. */
    public void closeKeyboard(Activity activity) {
        if (activity != null) hideKeypad(activity, activity.getCurrentFocus());
    }

    public void hideKeypad(Activity activity, View view) {
        if (activity == null || view == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
