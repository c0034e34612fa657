/*
 * Sends a Volley JSON request with only one extra header, X-Requested-With set to XMLHttpRequest;
 * method, URL, body and both listeners go straight to JsonObjectRequest, which calls the listener
 * or error listener when the request completes.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

class AuthenticateOtpRequest(
    private val activity: SignupActivity?, private val requestObject: JSONObject,
    method: Int, url: String?, jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String?> {
        // A new map is built on every call, so no header state carries over between requests.
        val headers: MutableMap<String, String?> = HashMap()
        headers["X-Requested-With"] = "XMLHttpRequest"
        return headers
    }
}
