/*
 * Shows a driver's acceptance figures: a rate passed in through the fragment arguments, plus
 * totals fetched from the provider acceptance endpoint. onCreate checks the connection once and
 * builds a non-cancelable progress dialog. onActivityCreated then fills the header and rate, calls
 * getDataAPI when online, and wires the back icon. getDataAPI sends an authenticated GET whose
 * success goes to updateUI and whose failures become snackbar messages through displayMessage.
 * Leaving the screen resets MainActivity's side tab and online state, and sets AppConstants.POS to
 * 0.
 */
package com.garriza.drivilldriver.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.Utilities.Utils
import com.garriza.drivilldriver.activity.MainActivity

import org.json.JSONObject

class AcceptanceDetailsFragment : androidx.fragment.app.Fragment() {
    internal var customDialog: CustomDialog? = null
    internal var isInternet: Boolean? = null
    internal var helper: ConnectionHelper? = null
    internal var utils = Utilities()

    var rate: String = ""
    /**
     * Undoes the host state on detach, the same steps the back icon runs; the casts require the
     * host activity to be MainActivity.
     */
    override fun onDetach() {
        (activity as MainActivity).updateSideTabs(0)
        (activity as MainActivity).updateOnlineOffline()
        AppConstants.POS = 0
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acceptance_details, container, false)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = ConnectionHelper(activity)
        // Connectivity is read only here, so later checks in this fragment use the value from
        // creation time.
        isInternet = helper!!.isConnectingToInternet

        customDialog = CustomDialog(context)
        // The dialog cannot be dismissed by the user; only the request callbacks close it.
        customDialog!!.setCancelable(false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.headerTitle).text = getString(R.string.acceptance_details)
        if (arguments != null) {
            // When arguments exist but hold no "key_rate", this throws instead of leaving the rate
            // blank.
            rate = arguments?.getString("key_rate") ?: throw NullPointerException()
            requireView().findViewById<TextView>(R.id.tvAcceptanceRate).text = rate


        }
        // When offline, nothing is requested, and no message is shown either, because getDataAPI's
        // offline branch is never reached from here.
        if (isInternet ?: throw NullPointerException()) {
            getDataAPI()
        }

        requireView().findViewById<ImageView>(R.id.imgBackIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as MainActivity).updateSideTabs(0)
                // Popping the back stack detaches the fragment, so onDetach repeats these resets.
                activity!!.supportFragmentManager.popBackStack()
                (activity as MainActivity).updateOnlineOffline()
                AppConstants.POS = 0
            }
        })

        var color: Int

        // The header color follows the stored dark-theme flag.
        if (SharedHelper.getBoolKey(activity, "is_dark_theme")) {
            color = ContextCompat.getColor(activity!!, R.color.theme)
        } else {
            color = ContextCompat.getColor(activity!!, R.color.colorPrimary)
        }
        requireView().findViewById<ConstraintLayout>(R.id.headerLayout).setBackgroundColor(color)

    }

    /**
     * <h2>getDataAPI</h2>
     *
     *
     * method for getting the data from API.
     */
    private fun getDataAPI() {

        if (isInternet ?: throw NullPointerException()) {

            customDialog!!.show()
            val jsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, "https://203.0.113.24/api/provider/acceptance", JSONObject(), Response.Listener { response ->
                Log.e("GetProfile", response.toString())
                customDialog!!.dismiss()
                // The response can arrive after the view is destroyed. The dialog is dismissed
                // first so it never stays up, and the UI update is skipped.
                if (view == null) return@Listener

                updateUI(response)

            }, Response.ErrorListener { error ->
                customDialog!!.dismiss()
                if (view == null) return@ErrorListener
                val networkResponse = error.networkResponse
                // Errors without a response body, such as a timeout, only close the dialog and
                // show no message.
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        // The body must parse as JSON before any status is checked. A non-JSON
                        // body falls to the outer catch and shows something_went_wrong, even for a
                        // 422 or 503.
                        val errorObj = JSONObject(String(networkResponse.data, Charsets.UTF_8))

                        when (networkResponse.statusCode) {
                            400, 405, 500 -> try {
                                displayMessage(errorObj.getString("message"))
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))

                            }

                            // An unauthorized response shows no message.
                            401 -> {
                            }

                            422 -> {

                                // For a 422, the raw body goes to trimMessage. An empty or null
                                // result falls back to please_try_again.
                                val json = XuberApplication.trimMessage(String(networkResponse.data, Charsets.UTF_8))
                                if (json != "" && json != null) {
                                    displayMessage(json)
                                } else {
                                    displayMessage(getString(R.string.please_try_again))
                                }
                            }

                            503 -> displayMessage(getString(R.string.server_down))
                            else -> displayMessage(getString(R.string.please_try_again))
                        }

                    } catch (e: Exception) {
                        displayMessage(getString(R.string.something_went_wrong))

                    }

                }
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["X-Requested-With"] = "XMLHttpRequest"
                    // The bearer token is the stored "access_token" value.
                    headers["Authorization"] = "Bearer " + SharedHelper.getKey(context, "access_token")
                    return headers
                }
            }
            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)
        } else {
            displayMessage(getString(R.string.something_went_wrong_net))
        }

    }

    private fun updateUI(response: JSONObject) {

        // optInt yields 0 when "code" is absent, so such replies take the toast branch. That toast
        // is empty if "message" is also missing.
        if (response.optInt("code") == 200) {

            //            {
            //                "code": 200,
            //                "message": "success",
            //                "total_acceptance_count": 1,
            //                "data": {
            //                "total_ride_sent": 2
            //            }
            //            }

            requireView().findViewById<TextView>(R.id.tvTotalAccepted).text = response.optString("total_acceptance_count")
            // The sent count sits inside the nested "data" object. With the sample reply above,
            // the screen shows "1" accepted and "2" requests sent.
            val rideSentCount = response.optJSONObject("data").optString("total_ride_sent")
            requireView().findViewById<TextView>(R.id.tvTripReqSentCount).text = rideSentCount

        } else {
            Utils.showToast(activity!!, response.optString("message"))
        }
    }


    /**
     * <h2>displayMessage</h2>
     *
     *
     * method for display a message after get a response from api
     *
     * @param toastString value of toast string
     */
    fun displayMessage(toastString: String?) {

        // Needs a non-null message and a live view; the error listener checks the view before
        // reaching this.
        utils.print("displayMessage", "" + toastString!!)
        val snackbar = Snackbar.make(view!!, toastString, Snackbar.LENGTH_SHORT).setAction("Action", null)

        snackbar.show()

    }


}
