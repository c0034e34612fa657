/*
 * Runs phone sign-in in two round trips. sendOtp checks the number and posts it to LOGIN_WITH_OTP
 * through Volley. On code 200 it opens the VerifyOtp sheet, and that sheet or the RetrieveAccount
 * sheet calls back into hitVerifyLogin or hitRecoveryVerifyLogin. Both of these end in login,
 * which sends the number, the OTP and the device details through the repository. On success it
 * either stores the session and opens MainActivity, or it sends the driver to SignupActivity when
 * the server names a further screen.
 */
package com.garriza.drivilldriver.ui.activity.SigninUI

import android.content.Intent
import android.os.Bundle
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.app.base.BaseActivity
import com.garriza.app.base.BaseBottomSheetFragment
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.URLHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.CommonUtils
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.activity.MainActivity
import com.garriza.drivilldriver.model.DataPojo
import com.garriza.drivilldriver.ui.activity.permission.ConnectionHelperUtil
import com.garriza.drivilldriver.ui.activity.signupUI.SignupActivity
import com.garriza.drivilldriver.ui.fragment.retrieveBottom.RetrieveAccount
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sign_in_phone.*
import org.json.JSONObject

/**
 * Sign-in with phone and OTP: the number gets an OTP, the VerifyOtp sheet takes it back and signs the driver in
 * (a number without an account goes on to sign-up). The RetrieveAccount sheet signs in through a recovery number.
 */
class SignInPhoneActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_sign_in_phone

    override fun onLayoutCreated() {
        btnSendOtp.setOnClickListener { sendOtp() }
        tvRetrieveAccount.setOnClickListener { RetrieveAccount().show(supportFragmentManager, "RetrieveAccount") }
    }

    private fun sendOtp() {
        hideKeyboard(this)
        val mobile = etPhone.text.toString().trim()
        // The first failing check shows its message and returns. A number of 10 or more digits,
        // with a connection, falls through to the request; "98765" stops at the length check.
        when {
            mobile.isEmpty() -> return showSnackBar(getString(R.string.mobile_number_empty), llSignIn)
            mobile.length < 10 -> return showSnackBar(getString(R.string.valid_10_digits_off_msg), llSignIn)
            !ConnectionHelperUtil.isConnected(this) -> return showSnackBar(getString(R.string.something_went_wrong_net), llSignIn)
        }
        showProgress()
        val request = object : JsonObjectRequest(Request.Method.POST, URLHelper.LOGIN_WITH_OTP, JSONObject().put("mobile", mobile),
            Response.Listener { response ->
                hideProgress()
                // The server's message is shown whatever the code, so a refused number still gets
                // an explanation.
                showToast(response.optString("message"), this)
                if (response.optInt("code") == 200) {
                    val verifyOtp = VerifyOtp()
                    verifyOtp.arguments = Bundle().apply {
                        // The sheet receives the OTP from data.otp, which is null when the reply
                        // has none, plus the number that hitVerifyLogin reads back.
                        putString("otp", response.optJSONObject("data")?.optString("otp"))
                        putString("mobile_no", mobile)
                    }
                    verifyOtp.show(supportFragmentManager, "VerifyOtp")
                }
            }, Response.ErrorListener { error ->
                hideProgress()
                showSnackBar(errorMessage(error), llSignIn)
            }) {
            // Only this header is sent; there is no access token yet before sign-in.
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("X-Requested-With" to "XMLHttpRequest")
        }
        XuberApplication.getInstance()?.addToRequestQueue(request)
    }

    /** The OTP typed in the VerifyOtp sheet, for the number it was sent to (four digits: leading zeros restored). */
    fun hitVerifyLogin(verifyOtp: VerifyOtp, otp: Int) {
        // The OTP arrives as an Int and so loses its leading zeros; %04d pads it back, turning 421
        // into "0421" and 42 into "0042". sendOtp always puts "mobile_no" into the arguments, so
        // the !! holds for sheets opened there.
        login(verifyOtp.requireArguments().getString("mobile_no")!!, String.format("%04d", otp), verifyOtp)
    }

    /** The OTP texted to the recovery number of the account with this mobile. */
    fun hitRecoveryVerifyLogin(retrieveAccount: RetrieveAccount, otp: String, mobile: String) {
        // Trimmed so that stray spaces around the typed code do not fail the check.
        login(mobile, otp.trim(), retrieveAccount)
    }

    private fun login(mobile: String, otp: String, sheet: BaseBottomSheetFragment) {
        showProgress()
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        map["otp"] = otp
        map["device_id"] = CommonUtils.getDeviceId()
        map["device_type"] = "android"
        map["device_token"] = SharedHelper.getKey(this, "device_token")
        compositeDrawable.add(repository.login(map)!!
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ pojo ->
                hideProgress()
                if (pojo!!.result) {
                    // The sheet closes only on success; on a refusal it stays open with the toast
                    // showing.
                    sheet.dismiss()
                    // An empty screen value means the account is complete, and the driver is
                    // signed in. Any other value opens sign-up instead; this activity is not
                    // finished, so it stays on the back stack.
                    if (pojo.data!!.screen.isEmpty()) signedIn(pojo.data) else {
                        // the number just verified, as sign-up's phone field keeps a verified one (no leading 0)
                        SharedHelper.putKey(this, "mobile", if (mobile.length == 11) mobile.removePrefix("0") else mobile)
                        startActivity(Intent(this, SignupActivity::class.java))
                    }
                } else {
                    showToast(pojo.message, this)
                }
            }, { throwable ->
                hideProgress()
                // Network and parse failures go through ErrorHandler and are shown in a dialog
                // rather than a snackbar.
                CommonUtils.showErrorDialog(this, ErrorHandler.getMessage(throwable, this), getString(R.string.hint_alert))
            }))
    }

    /** Keeps the driver's session and profile where the rest of the app reads them, and opens the main screen. */
    private fun signedIn(data: DataPojo) {
        // "loggedIn" is stored as the True string resource, not as a boolean.
        SharedHelper.putKey(this, "loggedIn", getString(R.string.True))
        SharedHelper.putKey(this, "access_token", data.access_token)
        SharedHelper.putKey(this, "token_type", data.token_type)
        SharedHelper.putKey(this, "user_id", data.id)
        // The number is stored under both "mobile" and "mobile_no", and the avatar under both
        // "avatar" and "picture", so code reading either key finds it.
        SharedHelper.putKey(this, "mobile", data.mobile)
        SharedHelper.putKey(this, "mobile_no", data.mobile)
        SharedHelper.putKey(this, "first_name", data.first_name)
        SharedHelper.putKey(this, "last_name", data.last_name)
        SharedHelper.putKey(this, "email", data.email)
        SharedHelper.putKey(this, "avatar", data.avatar)
        SharedHelper.putKey(this, "picture", data.avatar)
        SharedHelper.putKey(this, "rating", data.rating)
        SharedHelper.putKey(this, "passcode", data.passcode)
        SharedHelper.putKey(this, "provider_code", data.provider_code)
        SharedHelper.putKey(this, "alert_notification", data.alert_notification)
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the back stack, so back from MainActivity
        // cannot return to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /** The message of a failed Volley request: the server's, else one for the kind of failure. */
    private fun errorMessage(error: VolleyError): String {
        // No networkResponse means no HTTP reply arrived, for example on a timeout or with no
        // connection. The cause, or else the error itself, is then turned into a message.
        val body = error.networkResponse?.data ?: return ErrorHandler.getMessage(error.cause ?: error, this)
        // When there is a body, trimMessage extracts the server's message; a null or empty result
        // falls back to please_try_again.
        return XuberApplication.trimMessage(String(body))?.takeIf { it.isNotEmpty() } ?: getString(R.string.please_try_again)
    }
}
