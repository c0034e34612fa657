/*
 * Never shows a view of its own: on create it starts ActivityHelp and pops itself off the back
 * stack. On detach it puts the main screen back on its first side tab, refreshes the
 * online/offline state and resets POS to 0.
 */
package com.garriza.drivilldriver.Fragment

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.activity.ActivityHelp
import com.garriza.drivilldriver.activity.MainActivity

/**
 * The main screen's help and support. Help requests and email, call, WhatsApp and inbox support are ActivityHelp's:
 * this opens it and leaves the main screen as it was.
 */
class HelpAndSupportFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(activity, ActivityHelp::class.java))
        parentFragmentManager.popBackStack()
    }

    override fun onDetach() {
        (activity as MainActivity).updateSideTabs(0)
        (activity as MainActivity).updateOnlineOffline()
        AppConstants.POS = 0
        super.onDetach()
    }
}
