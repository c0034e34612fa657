/*
 * Opens the notifications screen as soon as this fragment is created and pops the back stack at
 * once, so the fragment only serves as a launcher. When it detaches, the main screen's drawer goes
 * back to its first tab and its online/offline state is refreshed.
 */
package com.garriza.drivilldriver.Fragment

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.activity.MainActivity
import com.garriza.drivilldriver.ui.activity.notifications.NotificationsActivity

/**
 * The main screen's inbox. The notifications list is NotificationsActivity's: this opens it and leaves the main
 * screen as it was.
 */
class NotificationFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(activity, NotificationsActivity::class.java))
        parentFragmentManager.popBackStack()
    }

    override fun onDetach() {
        (activity as MainActivity).updateSideTabs(0)
        (activity as MainActivity).updateOnlineOffline()
        AppConstants.POS = 0
        super.onDetach()
    }
}
