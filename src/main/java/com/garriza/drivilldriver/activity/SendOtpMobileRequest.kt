/*
 * A Volley JSON request whose only custom behaviour is its headers: a fixed X-Requested-With value
 * and a bearer token taken from SharedHelper. Method, URL, body and both listeners go unchanged to
 * JsonObjectRequest. Of the extra constructor values, including the mobile number, message,
 * EditText and match field, getHeaders reads only the activity.
 */
package com.garriza.drivilldriver.activity

import android.widget.EditText

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper

import org.json.JSONObject

open class SendOtpMobileRequest(
    private val activity: EditProfileUpdated,
    private val jsonObject: JSONObject,
    private val customDialog: CustomDialog,
    private val mobile: String,
    private val msg: String,
    private val tvText: EditText,
    private val matchField: String,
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
        // The token is looked up through the activity's mActivity context each time Volley asks
        // for headers.
        headers["Authorization"] = "Bearer " + SharedHelper.getKey(activity.mActivity,"access_token")
        return headers
    }
}
