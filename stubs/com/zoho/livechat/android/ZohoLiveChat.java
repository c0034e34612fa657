// Stands in for Zoho SalesIQ's live-chat SDK (com.zoho.livechat.android), which isn't served: the chat service behind
// it is not rebuilt here, so opening the chat tells the driver that live chat can't be reached.
package com.zoho.livechat.android;

import android.app.AppGlobals;
import android.app.Application;
import android.widget.Toast;

public class ZohoLiveChat {

    /** The message shown instead of the chat window. */
    public static final String UNAVAILABLE = "Live chat is not available right now";

    public static class Chat {

        /** Opens the chat window of the app (the SDK holds the application it was started in). */
        public static void open() {
            Application application = AppGlobals.getInitialApplication();
            // With no initial application, open() shows nothing at all.
            if (application != null) Toast.makeText(application, UNAVAILABLE, Toast.LENGTH_LONG).show();
        }
    }
}
