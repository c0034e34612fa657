/*
 * Shows the provider's trip completion summary and fills it in from the server. onCreate checks
 * connectivity once and prepares a progress dialog that the user cannot cancel. Once the activity
 * exists, onActivityCreated sets the header, starts the GET request, and shows the rate passed in
 * the arguments under "key_rate". A reply with code 200 fills in the completed and cancelled
 * counts, while an error reply is turned into a snackbar message chosen by HTTP status. Leaving
 * through the back icon or by detaching resets MainActivity's side tab, refreshes online/offline
 * state and sets AppConstants.POS to 0.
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
import androidx.fragment.app.Fragment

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
import com.garriza.drivilldriver.activity.MainActivity

import org.json.JSONObject

class CompletionDetailsFragment : Fragment() {
    /**
     * These three are set in onCreate, and getDataAPI dereferences them with !!, so onCreate must
     * run before the request starts.
     */
    internal var helper: ConnectionHelper? = null
    internal var isInternet: Boolean? = null
    internal var customDialog: CustomDialog? = null
    internal var utils = Utilities()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_completion_details, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = ConnectionHelper(activity)
        // Connectivity is read only here, so a change after creation is not seen by getDataAPI.
        isInternet = helper!!.isConnectingToInternet
        customDialog = CustomDialog(context)
        // The dialog cannot be cancelled by the user; each listener dismisses it first, so it
        // closes on both success and error.
        customDialog!!.setCancelable(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.headerTitle).text =
            getString(R.string.completion_details_txt)
        // The request runs asynchronously, so the rate below is shown at once while the counts
        // arrive later.
        getDataAPI()

        // get data from bundle
        if (arguments != null) {
            // A missing key gives null here, which leaves the rate text empty.
            val key_rate = arguments?.getString("key_rate")
            requireView().findViewById<TextView>(R.id.tvCompletionRateD).text = key_rate
        }
        requireView().findViewById<ImageView>(R.id.imgBackIcon).setOnClickListener {
            (activity as MainActivity).updateSideTabs(0)
            // The back stack is popped first, and then online/offline state is refreshed and POS
            // is reset to 0.
            activity!!.supportFragmentManager.popBackStack()
            (activity as MainActivity).updateOnlineOffline()
            AppConstants.POS = 0
        }
    }

    private fun getDataAPI() {
        if (isInternet!!) {
            customDialog!!.show()
            val obj = JSONObject()
            val request: JsonObjectRequest =
                object : JsonObjectRequest(
                    Request.Method.GET, "https://203.0.113.10/api/provider/completion", obj,
                    Response.Listener { response ->
                        Log.v("GetProfile", response.toString())
                        customDialog!!.dismiss()
                        // Success is judged by the "code" field in the body, not the HTTP status;
                        // any other code leaves the counts unchanged.
                        val code = response.optInt("code")
                        if (code == 200) {
                            updateUI(response)
                        }
                    },
                    Response.ErrorListener { error ->
                        customDialog!!.dismiss()
                        // Returns before displayMessage, because its requireView would throw once
                        // the view is gone.
                        if (view == null) return@ErrorListener
                        val networkResponse = error.networkResponse
                        // An error with no network response, such as a timeout, shows no message.
                        if (networkResponse != null && networkResponse.data != null) {
                            try {
                                // A body that is not JSON reads as an empty object, so the status
                                // still picks the message (a 400, 405 or 500 then shows
                                // something_went_wrong).
                                val errorObj = try { JSONObject(String(error?.networkResponse!!.data)) } catch (e: Exception) { JSONObject() }
                                if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                                    try {
                                        displayMessage(
                                            errorObj.getString("message")
                                        )
                                    } catch (e: Exception) {
                                        displayMessage(getString(R.string.something_went_wrong))
                                    }
                                } else if (networkResponse.statusCode == 401) {
                                    // no message is shown for unauthorized responses
                                } else if (networkResponse.statusCode == 422) {
                                    // For 422 the body goes through trimMessage; a null or empty
                                    // result falls back to please_try_again.
                                    val json =
                                        XuberApplication.trimMessage(
                                            String(
                                                error?.networkResponse!!.data
                                            )
                                        )
                                    if (json != null && json != "") {
                                        displayMessage(json)
                                    } else {
                                        displayMessage(getString(R.string.please_try_again))
                                    }
                                } else if (networkResponse.statusCode == 503) {
                                    displayMessage(getString(R.string.server_down))
                                } else {
                                    // Any status not listed above, such as 404, shows
                                    // please_try_again.
                                    displayMessage(getString(R.string.please_try_again))
                                }
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))
                            }
                        }
                    }) {
                    override fun getHeaders(): MutableMap<String, String> {
                        val headers: MutableMap<String, String> =
                            HashMap()
                        headers["X-Requested-With"] = "XMLHttpRequest"
                        // The token is read from the "access_token" key each time the queue asks
                        // for headers.
                        headers["Authorization"] =
                            "Bearer " + SharedHelper.getKey(context, "access_token")
                        return headers
                    }
                }

            // The ?. skips adding the request when the application instance is null.
            XuberApplication.instance?.addToRequestQueue(request)
        } else {
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * If "data" is absent, both texts are set to null; a present object with a missing field gives
     * "".
     */
    private fun updateUI(response: JSONObject?) {
        try {
            requireView().findViewById<TextView>(R.id.tvTripsCount).text =
                response?.optJSONObject("data")?.optString("total_completion_count")
            requireView().findViewById<TextView>(R.id.tvCancelTripsCount).text =
                response?.optJSONObject("data")?.optString("total_cancelled")
        } catch (ex: Exception) {
            // The catch also covers requireView throwing when the reply arrives after the view is
            // destroyed.
            ex.printStackTrace()
        }
    }

    /**
     * The caller must pass a non-null string while the view exists, since both !! and requireView
     * throw otherwise.
     */
    fun displayMessage(toastString: String?) {
        utils.print("displayMessage", "" + toastString!!)
        val snackbar =
            Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.rootLay), toastString, Snackbar.LENGTH_SHORT)
                .setAction("Action", null)
        snackbar.show()
    }

    /**
     * This repeats the back icon's cleanup, so leaving by any route resets the side tab,
     * online/offline state and POS.
     */
    override fun onDetach() {
        (activity as MainActivity?)!!.updateSideTabs(0)
        (activity as MainActivity?)!!.updateOnlineOffline()
        AppConstants.POS = 0
        super.onDetach()

    }
}
