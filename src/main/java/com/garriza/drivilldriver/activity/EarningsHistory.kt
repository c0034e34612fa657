/*
 * Reuses the payout-history screen and changes only the list URL and the header title.
 */
package com.garriza.drivilldriver.activity

import android.widget.TextView
import com.garriza.drivilldriver.Helper.URLHelper
import com.garriza.drivilldriver.R

/** The driver's earnings (rides and bonuses) between two dates: the payout-history screen on the earnings list. */
class EarningsHistory : PayOutHistory() {
    override val historyUrl = URLHelper.GET_EARNINGS_HISTORY

    override fun onLayoutCreated() {
        super.onLayoutCreated()
        // Runs after the parent's setup, so this title is the last one written.
        findViewById<TextView>(R.id.headerTitle).text = getString(R.string.earning_history)
    }
}
