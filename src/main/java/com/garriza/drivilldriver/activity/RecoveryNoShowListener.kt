/*
 * Attaches the recovery-number click handler to the dialog's positive button once the dialog is
 * shown. It must run after show, because AlertDialog creates its buttons only then.
 */
package com.garriza.drivilldriver.activity

import android.content.DialogInterface
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

class RecoveryNoShowListener(internal val activity: EditProfileUpdated,
                             internal val etRecoveryPhoneNo: EditText)
    : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        (di as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(RecoveryNoOkClickListener(this,di))
    }
}
