/*
 * Volley JSON request used by PersonalInfoActivity's service class fetch, behaving like
 * JsonObjectRequest but adding headers taken at send time from the activity's stored preferences.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.SharedHelper

import org.json.JSONObject

class ServiceClassJsonRequest(private val activity: PersonalInfoActivity,
                              method: Int,
                              url: String?,
                              body: JSONObject?,
                              listener: Response.Listener<JSONObject?>?,
                              errorListener: Response.ErrorListener?) : JsonObjectRequest(
    method, url, body, listener, errorListener) {
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["X-Requested-With"] = "XMLHttpRequest"
        // The bearer token is read from SharedHelper's "access_token" key each time headers are
        // built, so a refreshed token is picked up.
        headers["Authorization"] =
            "Bearer " + SharedHelper.getKey(activity.mActivity,
                "access_token")
        return headers
    }

}
