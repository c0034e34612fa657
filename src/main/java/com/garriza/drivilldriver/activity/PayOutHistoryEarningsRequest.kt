/*
 * Volley JSON request for PayOutHistory that adds an X-Requested-With header and a Bearer token,
 * read from the saved access_token through the activity. Only requestUrl and requestJson reach the
 * superclass.
 */
package com.garriza.drivilldriver.activity

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.SharedHelper

import org.json.JSONObject

class PayOutHistoryEarningsRequest(private val history: PayOutHistory, url: String?, jsonRequest: JSONObject?, method: Int, requestUrl: String?, requestJson: JSONObject?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) : JsonObjectRequest(method, requestUrl, requestJson, listener, errorListener) {

    private val url: String? = url
    private val requestBody: JSONObject? = jsonRequest

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["X-Requested-With"] = "XMLHttpRequest"
        // The token is read each time headers are built, so the latest saved value is sent.
        params["Authorization"] = "Bearer " + SharedHelper.getKey(history.getMActivity(), "access_token")
        return params
    }

}
