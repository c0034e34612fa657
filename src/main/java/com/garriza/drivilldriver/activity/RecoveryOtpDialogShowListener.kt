/*
 * Wires the positive button of a recovery-number OTP dialog to check the entered code and, when
 * online, call otpVerification with the constructed mobile and the trimmed OTP. Unlike the
 * passcode and update variants, it does not dismiss the dialog here. Instead, it stores the dialog
 * on the screen as mDialogInterface.
 */
package com.garriza.drivilldriver.activity

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.Utilities

class RecoveryOtpDialogShowListener(private val editProfile: EditProfileUpdated,private val etAddRecoveryOtp: EditText?,private val mobile:String) :DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {

        val positive =(dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        // This is stored as soon as the dialog shows, before any click, so the screen holds it
        // even if no code is ever sent.
        editProfile.mDialogInterface = dialog
        positive.setOnClickListener { view ->
            val otp = etAddRecoveryOtp!!.text.toString()
            // Blank or whitespace-only input is rejected with a toast, and the dialog stays open.
            if (otp.trim { it <= ' ' } == "") {
                editProfile.showToast(editProfile.context!!.resources.getString(R.string.msg_otp_number_should_be_4_digit), editProfile.mActivity)
            } else {
                editProfile.helper = ConnectionHelper(editProfile.context)
                editProfile.isInternet = editProfile.helper!!.isConnectingToInternet
                // isInternet was just set on the line above, so the !! reads a fresh value.
                if (editProfile.isInternet!!) {
                    editProfile.otpVerification(mobile, etAddRecoveryOtp!!.text.toString().trim { it <= ' ' })
                    // The keypad is hidden, but the dialog remains open.
                    Utilities().hideKeypad(editProfile.mActivity, etAddRecoveryOtp )
                } else
                    editProfile.showToast(editProfile.getString(R.string.something_went_wrong_net), editProfile.mActivity!!)
            }

        }
    }




}
