// Stands in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served here): reads the deep
// link a dynamic link carries in the intent that opened the app, with no Firebase project behind it.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** What a dynamic link opened the app with. */
class PendingDynamicLinkData(val link: Uri?)

class FirebaseDynamicLinks private constructor() {

    /**
     * The deep link of the dynamic link in the intent's data (its "link" parameter, e.g.
     * https://example.page.link/?link=https://example.com/offer); a result of null when the app was opened otherwise.
     */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> {
        // Reads only a long link's "link" parameter and resolves no short link, which Firebase's
        // own version looks up online.
        val link = intent?.data?.takeIf { it.isHierarchical }?.getQueryParameter("link")
        return Tasks.forResult(link?.let { PendingDynamicLinkData(Uri.parse(it)) })
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
