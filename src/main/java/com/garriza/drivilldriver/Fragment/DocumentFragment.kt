/*
 * Shows a documents screen with two entries, which open the personal-info and vehicle-info update
 * activities. The header colour follows the saved "is_dark_theme" flag. Opening either activity
 * clears Constants.IS_CALL_ON_RESUME. Detaching sets that flag back to true and repeats the back
 * icon's reset of MainActivity's side tab, online/offline state and AppConstants.POS.
 */
package com.garriza.drivilldriver.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.garriza.drivilldriver.Constants.Constants
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.activity.MainActivity
import com.garriza.drivilldriver.ui.activity.signupUI.UpdatePersonalInfoActivity
import com.garriza.drivilldriver.ui.activity.signupUI.UpdateVehicleInfoActivity

class DocumentFragment : Fragment() {
    var context: Void? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_documents, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.headerTitle).text = getString(R.string.document)
        // The back icon pops this fragment and then resets the side tab, online/offline state and
        // POS to 0.
        requireView().findViewById<ImageView>(R.id.imgBackIcon).setOnClickListener {
            (activity as MainActivity).updateSideTabs(0)
            activity!!.supportFragmentManager.popBackStack()
            (activity as MainActivity).updateOnlineOffline()
            AppConstants.POS = 0
        }
        // A true dark-theme flag gives R.color.theme; false or unset gives colorPrimary.
        val headerColor =
            if (SharedHelper.getBoolKey(activity, "is_dark_theme"))
                ContextCompat.getColor(activity!!, R.color.theme)
            else ContextCompat.getColor(activity!!, R.color.colorPrimary)
        requireView().findViewById<ConstraintLayout>(R.id.headerLayout).setBackgroundColor(headerColor)


        requireView().findViewById<ConstraintLayout>(R.id.constraintPersonal).setOnClickListener {
            val intent = Intent(activity, UpdatePersonalInfoActivity::class.java)
            startActivity(intent)
            // The flag is cleared after the activity starts and stays false until onDetach
            // restores it.
            Constants.IS_CALL_ON_RESUME = false
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintVehicle).setOnClickListener {
            val intent = Intent(activity, UpdateVehicleInfoActivity::class.java)
            startActivity(intent)
            // This does the same as the personal entry, but opens the vehicle update activity.
            Constants.IS_CALL_ON_RESUME = false
        }
    }

    override fun onDetach() {
        // The flag is restored before the shared reset, so it is true again whenever this fragment
        // goes away.
        Constants.IS_CALL_ON_RESUME = true
        (activity as MainActivity).updateSideTabs(0)
        (activity as MainActivity?)!!.updateOnlineOffline()
        AppConstants.POS = 0
        super.onDetach()

    }
}
