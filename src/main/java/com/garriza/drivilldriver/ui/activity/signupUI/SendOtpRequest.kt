/*
 * Sends a Volley JSON request whose only added header is X-Requested-With: XMLHttpRequest, with no
 * Authorization header. JsonObjectRequest receives the method, URL, body and listeners unchanged.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

class SendOtpRequest(
    private val activity: SignupActivity?, private val requestObject: JSONObject,
    private val number: String, method: Int, url: String?, jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String?> {
        // A fresh map on each call keeps headers from leaking between separate requests.
        val headers: MutableMap<String, String?> = HashMap()
        headers["X-Requested-With"] = "XMLHttpRequest"
        return headers
    }
}
