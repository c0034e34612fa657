/*
 * Reads and writes string, boolean and int values in the private "Cache" preferences file. Every
 * method reopens that file and stores the result in the static sharedPreferences field. So
 * getSharedPreferences returns whatever instance the most recent call opened, and null before any
 * call has run. Writers save synchronously with commit; clearSharedPreferences uses apply.
 */
package com.garriza.drivilldriver.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHelper {

    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    public static SharedPreferences getSharedPreferences(){
        return sharedPreferences;
    }

    /**
     * commit writes synchronously, but its boolean result is ignored, so a failed write goes
     * unnoticed.
     */
    public static void putKey(Context context, String key, String value) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putKey(Context context, String key, boolean flag) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean(key, flag);
        editor.commit();
    }

    public static void putKey(Context context, String key, int value) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Does the same as the boolean putKey overload.
     */
    public static void putBoolKey(Context context, String key, boolean flag) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean(key, flag);
        editor.commit();
    }

    public static String getKey(Context context, String key) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        String str;
        try {
            str = sharedPreferences.getString(key, "");
        } catch (ClassCastException e) {
            str = "" + sharedPreferences.getInt(key, 0);
        }
        return str;
    }

    public static boolean getBoolKey(Context context, String key) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        // A missing key reads as false, so a missing key and a stored false look the same;
        // getIntKey does the same with 0.
        return sharedPreferences.getBoolean(key, false);
    }

    public static int getIntKey(Context context, String key) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public static void clearSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        // apply clears the file asynchronously, unlike the commit used by the writers.
        sharedPreferences.edit().clear().apply();
    }
}
