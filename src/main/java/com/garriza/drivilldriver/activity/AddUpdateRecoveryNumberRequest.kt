/*
 * A Volley JSON request that changes only its headers: every send carries an XMLHttpRequest marker
 * and a bearer token looked up through the profile screen's activity.
 */
package com.garriza.drivilldriver.activity

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import org.json.JSONObject

open class AddUpdateRecoveryNumberRequest(private val editProfile: EditProfileUpdated, private val jsonObject: JSONObject, private val customDialog: CustomDialog, private val mobile:String, method: Int, url: String?, jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String>? {
        val headers = java.util.HashMap<String, String>()
        headers["X-Requested-With"] = "XMLHttpRequest"
        // Volley asks for headers when it sends, so a token saved after construction is still the
        // one used.
        headers["Authorization"] = "Bearer " + SharedHelper.getKey(editProfile.mActivity, "access_token")
        return headers
    }
}
