/*
 * Empty show listener that AppSettingsFragment attaches to its confirmation dialog before showing
 * it.
 */
package com.garriza.drivilldriver.Fragment

import android.content.DialogInterface

internal object AlertDialogOnShowListener : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {}
}
