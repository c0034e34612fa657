/*
 * Sends a Volley JSON request carrying X-Requested-With and a bearer token read from the
 * activity's stored access_token. JsonObjectRequest gets method, URL, body and listeners unchanged
 * and calls the matching listener on success or failure.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.SharedHelper

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class GetServiceClassRequest(
    private val activity: UpdatePersonalInfoActivity?, private val classUrl: Ref.ObjectRef<String>,
    method: Int, url: String?, jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String?> {
        val headers: MutableMap<String, String?> = HashMap()
        headers["X-Requested-With"] = "XMLHttpRequest"
        // Requires a non-null activity, since the token lookup goes through its mActivity;
        // otherwise this throws NullPointerException when Volley builds the headers.
        headers["Authorization"] =
            "Bearer " + SharedHelper.getKey(activity!!.mActivity, "access_token")
        return headers
    }
}
