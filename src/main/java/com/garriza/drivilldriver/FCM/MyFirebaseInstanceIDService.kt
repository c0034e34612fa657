/*
 * Firebase messaging service that writes each new registration token to preferences under
 * PreferenceHandler.GCM_TOKEN.
 */
package com.garriza.drivilldriver.FCM

import com.google.firebase.messaging.FirebaseMessagingService
import com.garriza.drivilldriver.Utilities.PreferenceHandler

class MyFirebaseInstanceIDService : FirebaseMessagingService() {


    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PreferenceHandler.writeString(this, PreferenceHandler.GCM_TOKEN, token)

    }

    companion object {

        private val TAG = MyFirebaseInstanceIDService::class.java.simpleName

    }



}
