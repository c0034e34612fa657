/*
 * Static helpers for the currency sign, the display language, toasts and date parts, plus instance
 * helpers for debug logging and hiding the soft keyboard.
 */
package com.garriza.drivilldriver.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannedString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Locale;

/**
 * Logging, toast and currency helpers.
 */
public class Utilities {

    /** The Bangladeshi taka sign that prefixes amounts. */
    public static Spanned BAN_CURRENCY = new SpannedString("\u09F3");

    public void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Shows the app in the language of this code ("en", "bn") from now on: screens opened after take it. */
    public static void changeLanguageTo(String code, Context context) {
        // A language-only locale built from the code, with no country.
        Locale locale = new Locale(code);
        // Both the given context's resources and the application's are updated, so screens created
        // later and application-level lookups use the new language. Each gets a copy of its
        // configuration with the locale changed.
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static void showToast(Context context, String msg) {
        // A null context shows nothing.
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** The month ("Jan") of a "yyyy-MM-dd..." date; "" if it is not one. */
    public static String getMonth(String date) {
        return format(date, "MMM");
    }

    /** The day of the month ("05") of a "yyyy-MM-dd..." date; "" if it is not one. */
    public static String getDate(String date) {
        return format(date, "dd");
    }

    private static String format(String date, String pattern) {
        try {
            // Only the leading "yyyy-MM-dd" is read, and any time after it is ignored. The output
            // uses US month names, so the month stays in English whatever the app language. A null
            // date makes the parser throw NullPointerException, which also gives "".
            return new java.text.SimpleDateFormat(pattern, Locale.US).format(new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (java.text.ParseException | NullPointerException e) {
            return "";
        }
    }

    /** Hides the soft keyboard of the focused view. */
    public void closeKeyboard(Activity activity) {
        if (activity != null) hideKeypad(activity, activity.getCurrentFocus());
    }

    public void hideKeypad(Activity activity, View view) {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (activity == null || view == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
