/*
 * Sends a Volley JSON request with the X-Requested-With header and a bearer token taken from the
 * activity's stored access_token. Method, URL, body and listeners pass unchanged to
 * JsonObjectRequest, which calls back on completion.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.SharedHelper

import org.json.JSONObject

class FetchPersonalInfoRequest(
    private val activity: UpdatePersonalInfoActivity?, private val requestObject: JSONObject,
    method: Int, url: String?, jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String?> {
        val headers: MutableMap<String, String?> = HashMap()
        headers["X-Requested-With"] = "XMLHttpRequest"
        // The token is read when Volley asks for headers, not at construction, so a token saved
        // after this request is built is still used; a null activity throws NullPointerException
        // at this point.
        headers["Authorization"] =
            "Bearer " + SharedHelper.getKey(activity!!.mActivity, "access_token")
        return headers
    }
}
