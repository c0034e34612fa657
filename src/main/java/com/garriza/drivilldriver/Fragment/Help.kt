/*
 * A plain Fragment, not built on BaseFragment. onViewCreated sets the header, the back button and
 * the link to ActivityHelp, then requests the support contacts and writes contact_number and
 * contact_email into the two texts. On error the stack trace is printed and the texts keep their
 * layout values.
 */
package com.garriza.drivilldriver.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.URLHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.activity.ActivityHelp

import org.json.JSONObject

/**
 * The drawer's Help: the support contacts the server names, and the way to the help request screen.
 */
class Help : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.headerTitle).text = getString(R.string.help)
        // Back goes through the activity's back handling rather than popping this fragment
        // directly.
        view.findViewById<ImageView>(R.id.imgBackIcon).setOnClickListener { requireActivity().onBackPressed() }
        view.findViewById<View>(R.id.btnGetHelp).setOnClickListener { startActivity(Intent(activity, ActivityHelp::class.java)) }
        val request = object : JsonObjectRequest(Request.Method.GET, URLHelper.HELP, null,
                Response.Listener<JSONObject> { response ->
                    if (getView() == null) return@Listener
                    view.findViewById<TextView>(R.id.tvHelpNumber).text = response.optString("contact_number")
                    view.findViewById<TextView>(R.id.tvHelpEmail).text = response.optString("contact_email")
                },
                Response.ErrorListener { it.printStackTrace() }) {
            // The token is read from the fragment's activity when the request is sent.
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("X-Requested-With" to "XMLHttpRequest",
                    "Authorization" to "Bearer " + SharedHelper.getKey(activity, "access_token"))
        }
        // When getInstance returns null, nothing is requested.
        XuberApplication.getInstance()?.addToRequestQueue(request)
    }
}
