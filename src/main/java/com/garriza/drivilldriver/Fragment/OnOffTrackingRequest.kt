/*
 * Volley JSON request that AppSettingsFragment.onOffTracking uses to change the location-sharing
 * setting. The superclass is built from requestMethod, requestUrl and requestBody, and this class
 * only adds headers.
 */
package com.garriza.drivilldriver.Fragment

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.SharedHelper

import org.json.JSONObject

open class OnOffTrackingRequest(private val fragment: AppSettingsFragment, method: Int, url: String, private val body: JSONObject, requestMethod: Int, requestUrl: String, requestBody: JSONObject, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : JsonObjectRequest(requestMethod, requestUrl, requestBody, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["X-Requested-With"] = "XMLHttpRequest"
        headers["Authorization"] = "Bearer " + SharedHelper.getKey(fragment.context, "access_token")
        return headers
    }
}
