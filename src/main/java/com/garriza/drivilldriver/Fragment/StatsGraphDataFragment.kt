/*
 * Shows the current week's hours as a line chart in a fragment with a themed header and a back
 * button. onViewCreated sets up the header and keeps the chart view, and onCreateView checks
 * connectivity and, if online, sends an authenticated GET through the application's request queue
 * while a non-cancelable dialog is shown. The success listener passes the JSON to updateUI, which
 * turns each day's "h:mm" string into decimal hours and either refreshes the chart's existing
 * dataset or builds a styled one with weekday labels. The error listener maps HTTP status codes to
 * snackbar messages. Both listeners dismiss the dialog first and then stop if the fragment no
 * longer has a view.
 */
package com.garriza.drivilldriver.Fragment

import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import com.google.android.material.snackbar.Snackbar
import com.garriza.app.base.BaseFragment
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.activity.MainActivity

import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class StatsGraphDataFragment : BaseFragment() {
    internal var helper: ConnectionHelper? = null
    /**
     * Set once in onCreateView and read again, unchanged, by getEarnPayData, so connectivity is
     * not rechecked when the request is made.
     */
    internal var isInternet: Boolean? = null
    internal var customDialog: CustomDialog? = null
    internal var utils = Utilities()
    /**
     * Axis labels indexed by entry x value; rebuilt on every successful response, so index 0 is
     * always "Mon".
     */
    internal var weekList: ArrayList<String>? = null
    /**
     * Assigned in onViewCreated; updateUI dereferences it with !!, so it must be set before a
     * success response is handled.
     */
    private var chart: LineChart? = null

    override fun getLayoutID(): Int {
        return R.layout.fragment_stats_graph_data
    }

    /**
     * Builds the dialog before any request so getEarnPayData can show it, then shows the caller's
     * "key_rate" text and starts loading only when a connection was detected.
     */
    override fun onCreateView() {
        helper = ConnectionHelper(mActivity)
        isInternet = helper!!.isConnectingToInternet

        customDialog = CustomDialog(context)
        customDialog!!.setCancelable(false)

        if(arguments != null)
        {
            val data = arguments?.getString("key_rate")
            (requireView().findViewById(R.id.tvTotalHoursStats) as TextView).text = data
        }

        if (isInternet!!) {
            getEarnPayData()
        } else {
            displayMessage(getString(R.string.err_internet_conn))
        }
    }

    /**
     * Header title, back navigation and header color are set here; the chart reference kept at the
     * end is what updateUI later draws into.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.headerTitle).text =
            this.getString(R.string.hours_details)

        // Back resets the side tab to 0, pops this fragment off the back stack, refreshes the
        // online state and sets AppConstants.POS back to 0.
        requireView().findViewById<View>(R.id.imgBackIcon).setOnClickListener {
            (activity as MainActivity?)!!.updateSideTabs(0)
            requireActivity().supportFragmentManager.popBackStack()
            (activity as MainActivity?)!!.updateOnlineOffline()
            AppConstants.POS = 0
        }

        // The "is_dark_theme" flag picks R.color.theme; otherwise the header uses colorPrimary.
        val color =
            if (SharedHelper.getBoolKey(
                    activity
                    , "is_dark_theme"
                )
            ) ContextCompat.getColor(
                requireActivity(),
                R.color.theme
            ) else ContextCompat.getColor(requireActivity(), R.color.colorPrimary)
        (requireView().findViewById(R.id.headerLayout) as ConstraintLayout).setBackgroundColor(color)

        chart = view.findViewById(R.id.chart)

    }

    /**
     * toastString must be non-null, because the !! throws before the snackbar is made; requireView
     * also means this only works while the view exists.
     */
    fun displayMessage(toastString: String?) {
        utils.print("displayMessage", "" + toastString!!)
        val snackbar = Snackbar
            .make(requireView(), toastString, Snackbar.LENGTH_SHORT)
            .setAction("Action", null)
        snackbar.show()
    }

    /**
     * The dialog is shown before queuing and dismissed at the start of each listener, so it stays
     * up for exactly one round trip.
     */
    private fun getEarnPayData() {
        if (isInternet!!) {
            customDialog!!.show()
            val params = JSONObject()

            val jsonObjectRequest = object : JsonObjectRequest(
                Method.GET, "https://203.0.113.24/api/provider/get_current_week_hours",
                params, Response.Listener<JSONObject> { response ->
                    Log.e("GetProfile", response.toString())
                    customDialog!!.dismiss()
                    // The response can arrive after the view is destroyed; updateUI and
                    // displayMessage both need the view, so the result is dropped then.
                    if (view == null) return@Listener
                    updateUI(response)
                },
                Response.ErrorListener { error ->
                    customDialog!!.dismiss()
                    if (view == null) return@ErrorListener
                    val response = error.networkResponse
                    // With no response body, such as a timeout or no connection, nothing is shown
                    // apart from the dialog closing.
                    if (response?.data != null) {
                        try {
                            val errorBody = String(
                                response.data,
                                Charset.forName("UTF-8")
                            )
                            // The body is parsed before the status check, so a non-JSON body, even
                            // on a 503, ends in the outer catch and shows something_went_wrong.
                            val errorObj = JSONObject(errorBody)
                            if (response.statusCode == 400 || response.statusCode == 405 ||
                                response.statusCode == 500
                            ) {
                                try {
                                    displayMessage(errorObj.getString("message"))
                                } catch (e: Exception) {
                                    displayMessage(getString(R.string.something_went_wrong))
                                }
                            } else if (response.statusCode == 401) {
                                // unauthorized: no message is shown
                            } else if (response.statusCode == 422) {
                                // For 422 the raw body goes through XuberApplication.trimMessage,
                                // and an empty or null result falls back to please_try_again.
                                val json =
                                    XuberApplication.trimMessage(
                                        String(
                                            response.data, Charset.forName("UTF-8")
                                        )
                                    )
                                if (json != "" && json != null) {
                                    displayMessage(json)
                                } else {
                                    displayMessage(getString(R.string.please_try_again))
                                }
                            } else if (response.statusCode == 503) {
                                displayMessage(getString(R.string.server_down))
                            } else {
                                displayMessage(getString(R.string.please_try_again))
                            }
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }
                    }

                }) {
                // Every request carries the stored access token as a Bearer header, plus
                // X-Requested-With.
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> =
                        HashMap<String, String>()
                    headers["X-Requested-With"] = "XMLHttpRequest"
                    headers["Authorization"] = "Bearer " + SharedHelper.getKey(
                        context, "access_token"
                    )
                    return headers
                }
            }
            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)
        } else {
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * Chart interaction settings are reapplied on every call; only a response whose "code" is 200
     * changes the plotted data.
     */
    private fun updateUI(response: JSONObject) {
        chart!!.setBackgroundColor(Color.WHITE)

        chart!!.description.isEnabled = true

        // scale x- and y-axis together when pinching
        chart!!.setPinchZoom(true)

        // enable touch gestures
        chart!!.setTouchEnabled(true)

        chart!!.setDrawGridBackground(false)

        // enable dragging
        chart!!.isDragEnabled = true
        chart!!.setScaleEnabled(true)

        if (response.optInt("code") == 200) {
            val values = ArrayList<Entry>()
            weekList = ArrayList()
            weekList!!.add("Mon")
            weekList!!.add("Tue")
            weekList!!.add("Wed")
            weekList!!.add("Thu")
            weekList!!.add("Fri")
            weekList!!.add("Sat")
            weekList!!.add("Sun")
            val dataArray = response.optJSONArray("data")
            // A 200 response without a "data" array throws here, because of the !!.
            val dataLength = dataArray!!.length()

            for (pos in 0 until dataLength) {
                val listObj = dataArray.optJSONObject(pos)
                val hour = listObj.optString("hours").split(':')
                // "2:30" splits into ["2","30"] and gives 2 + 30/60 = 2.5; "3" gives 3.0; a
                // non-numeric hour skips the entry, but later entries keep their index, so "Wed"
                // stays at x = 2.
                val finalHour = (hour[0].toFloatOrNull() ?: continue) + (hour.getOrNull(1)?.toFloatOrNull() ?: 0f) / 60
                utils.print("StatsGraphDataFragment", " $finalHour ${pos.toFloat()}")
                values.add(Entry(pos.toFloat(), finalHour))
            }

            var set1: LineDataSet

            // On a repeat load the first dataset's values are swapped in place and the chart is
            // told to redraw, keeping the styling and axis formatter set up the first time.
            if (chart!!.data != null && chart!!.data.dataSetCount > 0) {
                set1 = chart!!.data.getDataSetByIndex(0) as LineDataSet
                set1.values = values
                set1.notifyDataSetChanged()
                chart!!.data.notifyDataChanged()
                chart!!.notifyDataSetChanged()
            } else {
                // create a dataset and give it a type
                set1 = LineDataSet(values, "")

                set1.setDrawIcons(false)

                // draw dashed line
                set1.enableDashedLine(10f, 5f, 0f)

                // black lines and points
                set1.color = Color.BLACK
                set1.setCircleColor(Color.BLACK)

                // line thickness and point size
                set1.lineWidth = 1f
                set1.circleRadius = 3f

                // draw points as solid circles
                set1.setDrawCircleHole(false)

                // customize legend entry
                set1.formLineWidth = 1f
                set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
                set1.formSize = 15f

                // text size of values
                set1.valueTextSize = 9f

                // draw selection line as dashed
                set1.enableDashedHighlightLine(10f, 5f, 0f)

                // set the filled area
                set1.setDrawFilled(true)

                // The formatter is set only when the dataset is first built, using the weekList
                // from that call.
                var xAxis = chart!!.xAxis
                xAxis.valueFormatter = IndexAxisValueFormatter(weekList)
                xAxis.position = XAxis.XAxisPosition.BOTTOM

                if (Utils.getSDKInt() >= 18) {
                    // fill drawable only supported on api level 18 and above
                    val drawable = ContextCompat.getDrawable(mActivity!!, R.drawable.fade_red)
                    set1.fillDrawable = drawable
                } else {
                    set1.fillColor = Color.WHITE
                }

                // The chart's data holds this single dataset, which the reuse branch above later
                // finds at index 0.
                var dataSets: MutableList<ILineDataSet>? = ArrayList()
                dataSets?.add(set1) // add the data sets

                // create a data object with the data sets
                var data = LineData(dataSets)

                chart!!.data = data
            }
        } else {
            // A non-200 code shows the server's "message" as a toast, and the chart keeps whatever
            // it showed before.
            com.garriza.drivilldriver.Utilities.Utils.showToast(
                activity!!,
                response.optString("message")
            )
        }
    }
}
