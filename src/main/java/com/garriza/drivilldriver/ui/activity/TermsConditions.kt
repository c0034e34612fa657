/*
 * Fetches the terms once, when the layout is created, and shows them in tvTerms; back simply
 * finishes the screen.
 */
package com.garriza.drivilldriver.ui.activity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.Helper.URLHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.Utilities.toSpanned
import kotlinx.android.synthetic.main.activity_terms_conditions.*

/**
 * The terms and conditions, as the server serves them.
 */
class TermsConditions : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_terms_conditions

    override fun onLayoutCreated() {
        iv_back.setOnClickListener { finish() }
        showProgress()
        val request = object : JsonObjectRequest(Request.Method.GET, URLHelper.TERMS_CONDITIONS, null,
            Response.Listener { response ->
                hideProgress()
                // A reply missing data or terms yields an empty string, so the view shows nothing
                // instead of failing. The text goes through toSpanned before display.
                tvTerms.text = response.optJSONObject("data")?.optString("terms").orEmpty().toSpanned()
            }, Response.ErrorListener { error ->
                hideProgress()
                // When no cause is attached, the VolleyError itself is handed to ErrorHandler.
                showSnackBar(ErrorHandler.getMessage(error.cause ?: error, this), tvTerms)
            }) {
            // Only X-Requested-With is sent; the terms are fetched without the driver's token.
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("X-Requested-With" to "XMLHttpRequest")
        }
        XuberApplication.getInstance()?.addToRequestQueue(request)
    }
}
