/*
 * A Volley JSON request used after an OTP check for an updated field; like the recovery-number
 * request, it changes only the headers, adding an XMLHttpRequest marker and a bearer token.
 */
package com.garriza.drivilldriver.activity

import android.widget.EditText
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import org.json.JSONObject

open class MatchOtpVerifyUpdateRequest(private val editProfile: EditProfileUpdated, private val jsonObject: JSONObject, private val customDialog: CustomDialog, private val matchField:String, private val tvTextView: EditText, private val mobile:String, method: Int, url: String?, jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    /**
     * A fresh map is built on every call, and the token is read from shared storage at that
     * moment.
     */
    override fun getHeaders(): MutableMap<String, String>? {
        val headers = java.util.HashMap<String, String>()
        headers["X-Requested-With"] = "XMLHttpRequest"
        headers["Authorization"] = "Bearer " + SharedHelper.getKey(editProfile.mActivity, "access_token")
        return headers
    }
}
