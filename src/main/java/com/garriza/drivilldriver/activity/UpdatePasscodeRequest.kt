/*
 * A Volley JSON request that adds a fixed X-Requested-With header and a bearer token from
 * SharedHelper. Method, URL, body and both listeners go unchanged to JsonObjectRequest. Of its
 * extra values, getHeaders uses only the activity.
 */
package com.garriza.drivilldriver.activity

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.SharedHelper

import org.json.JSONObject

open class UpdatePasscodeRequest(
    private val activity: EditProfileUpdated,
    private val jsonObject: JSONObject,
    private val passcode: String,
    method: Int,
    url: String?,
    jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) :
    JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String,String>()
        headers["X-Requested-With"] = "XMLHttpRequest"
        // Here the token lookup uses activity.context, whereas the OTP requests use mActivity.
        headers["Authorization"] = "Bearer " + SharedHelper.getKey(activity.context,"access_token")
        return headers
    }
}
