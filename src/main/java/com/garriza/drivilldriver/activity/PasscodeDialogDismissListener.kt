/*
 * A dialog button handler that dismisses the dialog it was clicked in.
 */
package com.garriza.drivilldriver.activity

import android.content.DialogInterface

class PasscodeDialogDismissListener internal constructor():DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
