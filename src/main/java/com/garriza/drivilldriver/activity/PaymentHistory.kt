/*
 * The payout-history screen pointed at the due-payment list, with its own header title.
 */
package com.garriza.drivilldriver.activity

import android.widget.TextView
import com.garriza.drivilldriver.Helper.URLHelper
import com.garriza.drivilldriver.R

/** The service-fee dues the driver paid between two dates: the payout-history screen on the due-payment list. */
class PaymentHistory : PayOutHistory() {
    override val historyUrl = URLHelper.GET_PAYMENT_HISTORY

    override fun onLayoutCreated() {
        super.onLayoutCreated()
        // Set after super.onLayoutCreated, so it replaces any title the parent set in that call.
        findViewById<TextView>(R.id.headerTitle).text = getString(R.string.due_payment_history)
    }
}
