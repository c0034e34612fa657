/*
 * A single shared click listener that closes the dialog it is attached to, whichever button was
 * pressed.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import android.content.DialogInterface

object EnterOtpDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
