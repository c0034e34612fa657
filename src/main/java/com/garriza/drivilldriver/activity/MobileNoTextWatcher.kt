/*
 * Shows or hides the verify label beside the mobile number field each time that field's text
 * changes, reaching both views through the activity held by the
 * EditProfileUpdatedViewsEnabledRunnable. The typed number is compared with the one saved under
 * the "mobile" key. Only afterTextChanged does any work; the other two callbacks are empty.
 */
package com.garriza.drivilldriver.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.R

class MobileNoTextWatcher(private val viewsEnabledListener: EditProfileUpdatedViewsEnabledRunnable):TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        // A trimmed number that differs from the saved one needs verifying, while one equal to it
        // is shown as already verified.
        if (viewsEnabledListener.activity.findViewById<EditText>(R.id.mobile_no).text.toString().trim() != SharedHelper.getKey(viewsEnabledListener.activity.context,"mobile")) {
            // More than nine characters, for example a ten-digit number, shows "Verify". Shorter
            // input hides the label but keeps its space, because INVISIBLE is used rather than
            // GONE.
            if (viewsEnabledListener.activity.findViewById<EditText>(R.id.mobile_no).text.toString().length > 9) {
                viewsEnabledListener.activity.findViewById<TextView>(R.id.tvVerifyMobile).text = "Verify"
                viewsEnabledListener.activity.findViewById<TextView>(R.id.tvVerifyMobile).visibility = View.VISIBLE
            } else {
                viewsEnabledListener.activity.findViewById<TextView>(R.id.tvVerifyMobile).visibility = View.INVISIBLE
            }
        }
        else {
            viewsEnabledListener.activity.findViewById<TextView>(R.id.tvVerifyMobile).visibility = View.VISIBLE
            viewsEnabledListener.activity.findViewById<TextView>(R.id.tvVerifyMobile).text = "Verified"
        }
    }
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }
}
