/*
 * Key names and a writer for the private "preference_handler" preferences file, which is kept
 * apart from SharedHelper's store.
 */
package com.garriza.drivilldriver.Utilities;

import android.content.Context;

/**
 * A second preferences store beside SharedHelper.
 */
public class PreferenceHandler {

    public static final String GCM_TOKEN = "gcm_token";
    public static final String VERIFICATION_TOKEN = "verification_token";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_PHONE = "user_phone";
    public static final String TOKEN_TYPE = "token_type";
    public static final String PROFILE_PIC = "profile_pic";

    public static void writeString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background. A null
        // value removes the key.
        context.getSharedPreferences("preference_handler", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
