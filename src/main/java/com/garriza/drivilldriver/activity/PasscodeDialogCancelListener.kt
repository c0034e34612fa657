/*
 * A dialog button handler that only dismisses the dialog it was pressed in.
 */
package com.garriza.drivilldriver.activity

import android.content.DialogInterface

class PasscodeDialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
