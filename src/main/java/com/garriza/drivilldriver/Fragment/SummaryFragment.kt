/*
 * Fetches the driver's wallet summary once the view is built and writes its four figures into the
 * screen, with a blocking progress dialog until the server answers. getSummary sends one
 * authenticated GET through the app's shared Volley queue. A reply without "data", or a failed
 * request, ends in a snackbar with the server's message or a generic one.
 */
package com.garriza.drivilldriver.Fragment

import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.garriza.app.base.BaseFragment
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.URLHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.ErrorHandler

import kotlinx.android.synthetic.main.fragment_summary.*

import org.json.JSONObject

/** The wallet summary: rides and earnings so far, the balance available to pay out and the service-fee dues. */
class SummaryFragment : BaseFragment() {

    override fun getLayoutID() = R.layout.fragment_summary

    override fun onCreateView() {
        headerTitle.text = getString(R.string.wallet_summary)
        headerLayout.setBackgroundColor(ContextCompat.getColor(mActivity!!, mActivity!!.themeColor))
        imgBackIcon.setOnClickListener { activity!!.supportFragmentManager.popBackStack() }
        getSummary()
    }

    private fun getSummary() {
        val customDialog = CustomDialog(mActivity)
        // Not cancelable, so the screen stays blocked until one of the two listeners dismisses the
        // dialog. Volley calls both listeners on the main thread, which lets them set the views
        // directly.
        customDialog.setCancelable(false)
        customDialog.show()
        val request = object : JsonObjectRequest(Request.Method.GET, URLHelper.SUMMARY, null,
            Response.Listener { response ->
                customDialog.dismiss()
                val data = response.optJSONObject("data")
                // A reply without a "data" object is taken as a failure, and its "message" is
                // shown instead.
                if (data == null) {
                    displayMessage(response.optString("message"))
                } else {
                    tvSummaryRides.text = data.optString("total_rides")
                    // Amounts are shown as the server's strings, unrounded, after the currency
                    // sign. A missing key gives an empty string, so only the sign appears.
                    tvSummaryEarnings.text = "৳ ${data.optString("total_earnings")}"
                    tvSummaryAvailable.text = "৳ ${data.optString("available_payout")}"
                    tvSummaryDues.text = "৳ ${data.optString("current_dues")}"
                }
            }, Response.ErrorListener { error ->
                customDialog.dismiss()
                val body = error.networkResponse?.data
                // With an error body, the server's "message" is shown. With no response at all
                // (timeout, no connection), the message comes from ErrorHandler, which is given
                // the underlying cause when there is one.
                displayMessage(if (body != null) JSONObject(String(body)).optString("message")
                        else ErrorHandler.getMessage(error.cause ?: error, mActivity!!))
            }) {
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("X-Requested-With" to "XMLHttpRequest",
                    "Authorization" to "Bearer " + SharedHelper.getKey(mActivity, "access_token"))
        }
        XuberApplication.instance?.addToRequestQueue(request)
    }

    private fun displayMessage(message: String) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).show()
    }
}
