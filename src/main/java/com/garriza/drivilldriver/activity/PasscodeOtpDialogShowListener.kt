/*
 * Takes over the positive button of a passcode OTP dialog once it is shown. The click then checks
 * the input before the dialog closes, instead of Android closing it straight away. A blank OTP
 * shows a toast and leaves the dialog open. Otherwise, connectivity is checked through the helper
 * and isInternet fields on the profile screen. Only when online does it call updatePasscode with
 * the constructed passcode and the trimmed OTP, then hide the keypad and dismiss.
 */
package com.garriza.drivilldriver.activity

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.Utilities

class PasscodeOtpDialogShowListener(private val editProfile: EditProfileUpdated,private val etAddRecoveryOtp: EditText?, private val passcode:String) : DialogInterface.OnShowListener{
    override fun onShow(dialog: DialogInterface?) {


        // Get the alert dialog buttons reference
        val btnUpdatePasscodeOtp = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

        // Set onClick listener to alert dialog buttons
        btnUpdatePasscodeOtp.setOnClickListener(
                View.OnClickListener { view ->


                    val otp = etAddRecoveryOtp!!.text.toString()
                    // The trim with it <= ' ' strips spaces and control characters, so "  "
                    // becomes empty and is rejected; no length check is made here.
                    if (otp.trim { it <= ' ' } == "") {
                        editProfile.showToast(editProfile.context!!.resources.getString(R.string.msg_otp_number_should_be_4_digit), editProfile.mActivity!!)
                    } else {
                        // A new ConnectionHelper is stored on the screen on each click, so the
                        // check reflects the network at click time.
                        editProfile.helper = ConnectionHelper(editProfile.context)
                        editProfile.isInternet = editProfile.helper!!.isConnectingToInternet
                        if (editProfile.isInternet!!) {
                            // The text is read again and trimmed, so " 1234 " is sent as "1234".
                            editProfile.updatePasscode(passcode,etAddRecoveryOtp!!.text.toString().trim { it <= ' ' })
                            val utilities = Utilities()
                            utilities.hideKeypad(editProfile.mActivity!!, etAddRecoveryOtp)
                            // Dismissing only after the call leaves the dialog up on both the
                            // blank and offline paths.
                            dialog.dismiss()
                        } else
                            editProfile.showToast(editProfile.getString(R.string.something_went_wrong_net), editProfile.mActivity!!)
                    }
                }
        )


    }
}
