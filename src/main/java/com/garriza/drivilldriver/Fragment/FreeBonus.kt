/*
 * Shows the driver's referral code, the bonus terms and the totals earned. onCreateView sets up
 * the header and the history link, then getFreeBonus fetches the figures behind a progress dialog
 * that cannot be dismissed. The figures come from the response's data object; without one, the
 * server's message is shown in a snackbar. On detach the fragment returns the main screen to its
 * first tab and sets IS_CALL_ON_RESUME back to true.
 */
package com.garriza.drivilldriver.Fragment

import android.content.Intent

import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.garriza.app.base.BaseFragment
import com.garriza.drivilldriver.Constants.Constants
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.URLHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.activity.MainActivity
import com.garriza.drivilldriver.ui.activity.referHistory.ReferralHistoryActivity

import kotlinx.android.synthetic.main.fragment_free_bonus.*

import org.json.JSONObject

/** Free bonus: the driver's referral code, the bonus for each rider or driver who joins with it, what it earned. */
class FreeBonus : BaseFragment() {

    override fun getLayoutID() = R.layout.fragment_free_bonus

    override fun onCreateView() {
        headerTitle.text = getString(R.string.free_bonus)
        // themeColor is a resource id, so it is resolved through ContextCompat.getColor.
        headerLayout.setBackgroundColor(ContextCompat.getColor(mActivity!!, mActivity!!.themeColor))
        imgBackIcon.setOnClickListener { activity!!.supportFragmentManager.popBackStack() }
        tvReferralHistory.setOnClickListener {
            startActivity(Intent(mActivity, ReferralHistoryActivity::class.java))
            // Cleared when the driver leaves for the history screen. onDetach sets it back to
            // true.
            Constants.IS_CALL_ON_RESUME = false
        }
        getFreeBonus()
    }

    private fun getFreeBonus() {
        val customDialog = CustomDialog(mActivity)
        // The dialog cannot be cancelled, so the driver waits for the answer. Both the success and
        // the error listener dismiss it.
        customDialog.setCancelable(false)
        customDialog.show()
        val request = object : JsonObjectRequest(Request.Method.GET, URLHelper.GET_FREE_BONUS, null,
            Response.Listener { response ->
                customDialog.dismiss()
                val data = response.optJSONObject("data")
                // When the response has no data object, its message is shown instead of the
                // figures.
                if (data == null) {
                    displayMessage(response.optString("message"))
                } else {
                    tvReferralCode.text = data.optString("referral_code")
                    // The two bonus values fill the rule string's placeholders in order. Example:
                    // rider_bonus "50" and driver_bonus "100" give the rider first and the driver
                    // second.
                    tvBonusRule.text = getString(R.string.free_bonus_rule, data.optString("rider_bonus"), data.optString("driver_bonus"))
                    // total_referrals is read as an int, which is 0 when absent. total_bonus is
                    // read as text.
                    tvBonusEarned.text = getString(R.string.free_bonus_earned, data.optInt("total_referrals"), data.optString("total_bonus"))
                }
            }, Response.ErrorListener { error ->
                customDialog.dismiss()
                // An error that carries a response body shows the server's message. Without a
                // body, for example when there is no network, ErrorHandler builds the message from
                // the cause, or from the error itself when it has no cause.
                val body = error.networkResponse?.data
                displayMessage(if (body != null) JSONObject(String(body)).optString("message")
                        else ErrorHandler.getMessage(error.cause ?: error, mActivity!!))
            }) {
            // Every request carries the stored access token as a Bearer Authorization header.
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("X-Requested-With" to "XMLHttpRequest",
                    "Authorization" to "Bearer " + SharedHelper.getKey(mActivity, "access_token"))
        }
        // When instance is null the request is not queued and the dialog stays up.
        XuberApplication.instance?.addToRequestQueue(request)
    }

    private fun displayMessage(message: String) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).show()
    }

    override fun onDetach() {
        (activity as MainActivity?)?.updateSideTabs(0)
        (activity as MainActivity?)?.updateOnlineOffline()
        // The selected position is reset together with the side tabs.
        AppConstants.POS = 0
        Constants.IS_CALL_ON_RESUME = true
        super.onDetach()
    }
}
