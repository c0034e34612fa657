/*
 * A Volley JSON request whose only custom behaviour is its headers: a fixed X-Requested-With value
 * and a bearer token taken from SharedHelper. Method, URL, body and both listeners go unchanged to
 * JsonObjectRequest. Of the extra constructor values, getHeaders reads only the activity.
 */
package com.garriza.drivilldriver.activity

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper

import org.json.JSONObject

open class OtpVerificationRequest(private val activity : EditProfileUpdated, private val jsonObject: JSONObject, private val customDialog: CustomDialog,
                             private val mobile : String,
                         method: Int, url: String?, jsonRequest: JSONObject?,
                         listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        // The token is read when Volley asks for headers, not at construction, so a token saved
        // after the request was built is still used.
        val headers = HashMap<String,String>()
        headers["X-Requested-With"] = "XMLHttpRequest"
        headers["Authorization"] = "Bearer " + SharedHelper.getKey(activity.mActivity,"access_token")
        return headers
    }
}
