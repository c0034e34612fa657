/*
 * Checks the old and new passcodes typed into the dialog when its positive button is pressed, and
 * starts the OTP step only when every check passes. The checks run as one else-if chain, so only
 * the first failure's toast is shown. The dialog stays open on any failure, because dismiss is
 * called only on success. The activity and both fields come from the PasscodeDialogShowListener
 * that created this handler.
 */
package com.garriza.drivilldriver.activity

import android.content.DialogInterface
import android.view.View

import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.CommonUtils

class PasscodeDialogOkClickListener(
    private val showListener: PasscodeDialogShowListener,
    private val dialogInterface: DialogInterface
) : View.OnClickListener {
    override fun onClick(view: View) {
        // A blank old passcode is rejected first, then one shorter than four characters after
        // trimming; for example, "123" fails and "1234" passes.
        if (showListener.etOldPasscode.text.toString().trim() == "") {
            showListener.activity.showToast(
                showListener.activity.getString(R.string.text_enter_old_passcode),
                showListener.activity
            )
        } else if (showListener.etOldPasscode.text.toString().trim().length < 4) {
            showListener.activity.showToast(
                showListener.activity.getString(R.string.msg_old_passcode_should_be_4_digits),
                showListener.activity
            )
        } else if (SharedHelper.getKey(
                showListener.activity.mActivity,
                "passcode"
            ) != showListener.etOldPasscode.text.toString()
        ) {
            // The old field must exactly match the passcode saved under "passcode", and this
            // comparison uses the untrimmed text.
            showListener.activity.showToast(
                showListener.activity.getString(R.string.msg_wrong_passcode),
                showListener.activity
            )
        } else if (showListener.etNewPasscode.text.toString().trim() == "") {
            showListener.activity.showToast(
                showListener.activity.getString(R.string.msg_enter_new_passcode),
                showListener.activity
            )
        } else if (showListener.etNewPasscode.text.toString().trim().length < 4) {
            showListener.activity.showToast(
                showListener.activity.getString(R.string.msg_new_passcode_should_be_4_digits),
                showListener.activity
            )
        } else if (showListener.etNewPasscode.text.toString().trim() == showListener.etOldPasscode.text.toString().trim()) {
            // The new passcode must differ from the old one, with both sides trimmed before
            // comparing.
            showListener.activity.showToast(
                showListener.activity.getString(R.string.msg_old_passcode_new_passcode_not_same),
                showListener.activity
            )
        } else if (showListener.etNewPasscode.text.trim() == SharedHelper.getKey(
                showListener.activity.mActivity,
                "passcode"
            )
        ) {
            showListener.activity.showToast(
                showListener.activity.getString(R.string.msg_passcode_already_exists),
                showListener.activity
            )
        } else if (showListener.activity.helper!!.isConnectingToInternet) {
            // The untrimmed new passcode is handed to the activity's OTP request, and the dialog
            // closes only after that call is made.
            showListener.activity.sendOtpToUpdatePasscode(showListener.etNewPasscode.text.toString())
            dialogInterface.dismiss()
        } else {
            // With no connection, a short toast is shown and the dialog stays open so the user can
            // retry.
            CommonUtils.showToastMessageShort(
                showListener.activity,
                showListener.activity.getString(R.string.something_went_wrong_net)
            )
        }
    }
}
