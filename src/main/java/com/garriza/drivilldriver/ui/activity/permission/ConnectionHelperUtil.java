/*
 * A one-call shortcut that builds a ConnectionHelper and asks whether the device can reach the
 * internet.
 */
package com.garriza.drivilldriver.ui.activity.permission;

import android.content.Context;

import com.garriza.drivilldriver.Helper.ConnectionHelper;

public class ConnectionHelperUtil {

    public static boolean isConnected(Context context) {
        return new ConnectionHelper(context).isConnectingToInternet();
    }
}
