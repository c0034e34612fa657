/*
 * When run, sets the emergency-contact label's starting state from whether that field is empty. It
 * then attaches watchers to the mobile-number and emergency-contact fields, passing itself so each
 * watcher can reach the activity.
 */
package com.garriza.drivilldriver.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garriza.drivilldriver.R

class EditProfileUpdatedViewsEnabledRunnable internal constructor(val activity: EditProfileUpdated) : Runnable {
    override fun run() {
        activity.findViewById<EditText>(R.id.mobile_no).addTextChangedListener(MobileNoTextWatcher(this))
        if (activity.findViewById<EditText>(R.id.et_emergencyContactNumber).text.isEmpty()) {
            activity.findViewById<TextView>(R.id.tvVerifyEmergency).text = "Verify"
            activity.findViewById<TextView>(R.id.tvVerifyEmergency).visibility = View.INVISIBLE
        } else {
            activity.findViewById<TextView>(R.id.tvVerifyEmergency).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tvVerifyEmergency).text = "Verified"
        }
        // Added after the initial label is set, so only later edits go through the watcher's
        // comparison.
        activity.findViewById<EditText>(R.id.et_emergencyContactNumber).addTextChangedListener(EditProfileUpdatedEmergencyWatcher(this))
    }
}
