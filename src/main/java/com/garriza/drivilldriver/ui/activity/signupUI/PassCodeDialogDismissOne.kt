/*
 * Click listener that closes its dialog, whichever button was pressed.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import android.content.DialogInterface

class PassCodeDialogDismissOne : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
