/*
 * Checks the recovery phone number when the dialog's positive button is pressed, then submits it
 * to the activity if the device is online. Empty input, short input and no connection each show a
 * toast and leave the dialog open.
 */
package com.garriza.drivilldriver.activity

import android.content.DialogInterface
import android.view.View

import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.R

class RecoveryNoOkClickListener(private val showListener: RecoveryNoShowListener, private val dialogInterface: DialogInterface) :View.OnClickListener {
    override fun onClick(view: View) {

        if (showListener.etRecoveryPhoneNo.text.toString().trim() == "") {
            showListener.activity.showToast(showListener.activity.getResources().
                    getString(R.string.valid_10_digits_off_msg),showListener.activity)
        }
        else if (showListener.etRecoveryPhoneNo.text.toString().trim().length<10) {
            showListener.activity.showToast(showListener.activity.getResources().
                    getString(R.string.valid_10_digits_off_msg),showListener.activity)
        }
        else {
            // A new ConnectionHelper is stored on the activity, and its result is cached in
            // isInternet before it is used.
            showListener.activity.helper = ConnectionHelper(showListener.activity.context)
            showListener.activity.isInternet = showListener.activity.helper!!.isConnectingToInternet
            if (showListener.activity.isInternet!!) {
                // The dialog closes before the update call, and the untrimmed text is what gets
                // sent.
                dialogInterface.dismiss()
                showListener.activity.addUpdateRecoveryNumber(showListener.etRecoveryPhoneNo.text.toString())
            } else {
                showListener.activity.showToast(showListener.activity.getString(R.string.something_went_wrong_net),showListener.activity.mActivity!!)
            }
        }

    }
}
