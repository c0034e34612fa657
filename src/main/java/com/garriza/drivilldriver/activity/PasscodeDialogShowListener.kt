/*
 * Attaches the passcode click handler to the dialog's positive button once the dialog is shown,
 * passing itself so the handler can reach the activity and both fields.
 */
package com.garriza.drivilldriver.activity

import android.content.DialogInterface
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

class PasscodeDialogShowListener(
    internal val activity: EditProfileUpdated,
    internal val etOldPasscode: EditText,
    internal val etNewPasscode: EditText
) : DialogInterface.OnShowListener {
    /**
     * Replacing the button's listener stops AlertDialog from closing on click, so the handler
     * decides when to dismiss.
     */
    override fun onShow(di: DialogInterface) {
        (di as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(PasscodeDialogOkClickListener(this, di))
    }
}
