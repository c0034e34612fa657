/*
 * A Volley JSON request for the profile that passes method, URL, body and listeners straight to
 * JsonObjectRequest and adds only headers.
 */
package com.garriza.drivilldriver.activity

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.SharedHelper
import org.json.JSONObject

/*******
 * Request to get profile by API
 */

class GetProfileRequest(private val editProfile: EditProfileUpdated, private val jsonObject: JSONObject, method: Int, url: String?, jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String>? {
        val headers = java.util.HashMap<String, String>()
        headers["X-Requested-With"] = "XMLHttpRequest"

        // Unlike the sibling requests, the token lookup goes through the screen's context property
        // rather than mActivity.
        headers["Authorization"] = "Bearer " + SharedHelper.getKey(editProfile.context, "access_token")
        return headers
    }
}
