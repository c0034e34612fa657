/*
 * Replaces the positive-button behavior of an OTP dialog for updating a field, so a blank code
 * shows a toast and keeps the dialog open. A non-blank code is trimmed and passed to
 * matchOtpVerifyUpdate when the connectivity check on the profile screen succeeds. The mobile,
 * target EditText and matchField given at construction go along with it. Then the keypad is hidden
 * and the dialog dismissed. Offline, a network toast is shown and the dialog stays.
 */
package com.garriza.drivilldriver.activity

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.Utilities

class UpdateNoOtpDialogShowListener(private val editProfile: EditProfileUpdated,private val etAddRecoveryOtp: EditText?, private val mobile:String, private val tvTextView: EditText, private val matchField:String) : DialogInterface.OnShowListener{
    override fun onShow(dialog: DialogInterface?) {


        // Get the alert dialog buttons reference
        val btnUpdateOtp = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

        // Set onClick listener to alert dialog buttons
        btnUpdateOtp.setOnClickListener(
                View.OnClickListener { view ->

                    val otp = etAddRecoveryOtp!!.text.toString()
                    if (otp.trim { it <= ' ' } == "") {
                        editProfile.showToast(editProfile.getString(R.string.msg_otp_number_should_be_4_digit), editProfile.mActivity!!)
                    } else {
                        editProfile.helper = ConnectionHelper(editProfile.context)
                        // isInternet is overwritten on the screen each click, so the !! below
                        // reads the value just set.
                        editProfile.isInternet = editProfile.helper!!.isConnectingToInternet
                        if (editProfile.isInternet!!) {
                            // tvTextView and matchField pass through unchanged.
                            editProfile.matchOtpVerifyUpdate(mobile, etAddRecoveryOtp!!.text.toString().trim { it <= ' ' },tvTextView,matchField)
                            val utilities = Utilities()
                            utilities.hideKeypad(editProfile.mActivity!!, etAddRecoveryOtp)
                            dialog.dismiss()
                        } else
                            editProfile.showToast(editProfile.getString(R.string.something_went_wrong_net), editProfile.mActivity!!)
                    }
                }
        )


    }
}
