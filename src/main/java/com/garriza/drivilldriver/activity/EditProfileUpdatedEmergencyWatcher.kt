/*
 * Keeps the emergency-contact verification label in step with what the user types. After each edit
 * it compares the trimmed field text with the number stored under "emergency_contact" in
 * SharedHelper. A match shows "Verified", a different number longer than nine characters shows
 * "Verify", and anything shorter hides the label. All views are reached through the runnable's
 * activity.
 */
package com.garriza.drivilldriver.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.R

class EditProfileUpdatedEmergencyWatcher(private val runnable: EditProfileUpdatedViewsEnabledRunnable) : TextWatcher {

    override fun afterTextChanged(editable: Editable) {
        val emergency_contact = SharedHelper.getKey(runnable.activity.context, "emergency_contact")
        if (runnable.activity.findViewById<EditText>(R.id.et_emergencyContactNumber).text.toString().trim() != emergency_contact) {
            // The length check uses the untrimmed text, unlike the comparison above, so
            // surrounding spaces count toward the ten characters needed.
            if (runnable.activity.findViewById<EditText>(R.id.et_emergencyContactNumber).text.toString().length > 9) {
                runnable.activity.findViewById<TextView>(R.id.tvVerifyEmergency).text = "Verify"
                runnable.activity.findViewById<TextView>(R.id.tvVerifyEmergency).visibility = View.VISIBLE
            } else {
                runnable.activity.findViewById<TextView>(R.id.tvVerifyEmergency).visibility = View.INVISIBLE
            }
        } else {
            runnable.activity.findViewById<TextView>(R.id.tvVerifyEmergency).text = "Verified"
            runnable.activity.findViewById<TextView>(R.id.tvVerifyEmergency).visibility = View.VISIBLE
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        //Not Used
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        //Not Used
    }
}
