package com.garriza.drivilldriver.FCM

import com.google.firebase.messaging.FirebaseMessagingService
import com.garriza.drivilldriver.Utilities.PreferenceHandler

class MyFirebaseInstanceIDService : FirebaseMessagingService() {


    /**
     * Keeps the latest FCM token in preferences under GCM_TOKEN.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        PreferenceHandler.writeString(this, PreferenceHandler.GCM_TOKEN, s)

    }

    companion object {

        private val TAG = MyFirebaseInstanceIDService::class.java.simpleName

    }



}
