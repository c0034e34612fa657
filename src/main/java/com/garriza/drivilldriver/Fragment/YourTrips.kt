/*
 * Lists the driver's trips for one tab at a time (past, upcoming or cancelled), and each tab sends
 * its own authenticated GET. The tab index ties the parts together: urls and timeKeys are indexed
 * by it, the tab views are listed in the same order, and TripsAdapter uses it to choose the time
 * field, the detail line and whether a row opens. shownTab records the last chosen tab, so a late
 * reply for another tab is dropped.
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
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.URLHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.activity.MainActivity
import com.garriza.drivilldriver.activity.RideDetails
import com.google.android.material.snackbar.Snackbar

import org.json.JSONArray
import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * My trips: the driver's past, upcoming and cancelled trips, a tab each; a past trip opens its receipt.
 */
class YourTrips : Fragment() {
    /**
     * Indexed by tab (0 past, 1 upcoming, 2 cancelled). The order must match both the tabs list
     * and timeKeys.
     */
    private val urls = arrayOf(URLHelper.GET_HISTORY_API, URLHelper.UPCOMING_TRIPS, URLHelper.GET_CANCELLED_TRIPS)
    /**
     * The field each tab's rows take their time from, in the same tab order as urls.
     */
    private val timeKeys = arrayOf("finished_at", "schedule_at", "cancelled_at")
    private lateinit var tabs: List<TextView>
    private lateinit var rvTrips: RecyclerView
    private lateinit var tvNoTrips: TextView
    /**
     * Set before each request. Replies are compared with it, so only the latest tab's list is
     * shown.
     */
    private var shownTab = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_your_trips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.headerTitle).text = getString(R.string.my_trips)
        view.findViewById<ImageView>(R.id.imgBackIcon).setOnClickListener { requireActivity().supportFragmentManager.popBackStack() }
        rvTrips = view.findViewById(R.id.rvTrips)
        tvNoTrips = view.findViewById(R.id.tvNoTrips)
        tabs = listOf(R.id.tvPastTrips, R.id.tvUpcomingTrips, R.id.tvCancelledTrips).map { view.findViewById<TextView>(it) }
        tabs.forEachIndexed { tab, tv -> tv.setOnClickListener { showTrips(tab) } }
        showTrips(0)
    }

    private fun showTrips(tab: Int) {
        shownTab = tab
        // The chosen tab is highlighted before the connection check, so it shows as selected even
        // when no request goes out.
        tabs.forEachIndexed { i, tv -> tv.isSelected = i == tab }
        if (!ConnectionHelper(activity).isConnectingToInternet()) {
            displayMessage(getString(R.string.something_went_wrong_net))
            return
        }
        // Each call shows its own non-cancelable dialog, which its own reply dismisses whatever
        // tab is shown by then.
        val dialog = CustomDialog(activity)
        dialog.setCancelable(false)
        dialog.show()
        val request = object : JsonObjectRequest(Request.Method.GET, urls[tab], null,
                Response.Listener<JSONObject> { response ->
                    dialog.dismiss()
                    // Example: tapping Upcoming and then Cancelled before the first reply arrives
                    // sets shownTab to 2, so the Upcoming reply (tab 1) is dropped. A null view
                    // means the fragment's view is gone, so the views must not be touched.
                    if (tab != shownTab || view == null) return@Listener
                    // A missing "data" array is shown as an empty list, with the no-trips text
                    // visible.
                    val trips = response.optJSONArray("data") ?: JSONArray()
                    rvTrips.adapter = TripsAdapter(trips, tab)
                    tvNoTrips.visibility = if (trips.length() == 0) View.VISIBLE else View.GONE
                },
                Response.ErrorListener { error ->
                    dialog.dismiss()
                    if (view == null) return@ErrorListener
                    // Any failure while reading the body (no network response, or a body that is
                    // not JSON) yields an empty message, which falls back to the generic retry
                    // text.
                    val message = try {
                        JSONObject(String(error.networkResponse.data)).optString("message")
                    } catch (e: Exception) {
                        ""
                    }
                    displayMessage(message.ifEmpty { getString(R.string.please_try_again) })
                }) {
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("X-Requested-With" to "XMLHttpRequest",
                    "Authorization" to "Bearer " + SharedHelper.getKey(activity, "access_token"))
        }
        XuberApplication.getInstance()?.addToRequestQueue(request)
    }

    private fun displayMessage(message: String) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * A server time such as "... 14:05:00" comes out in 12-hour form, "... 02:05 PM", with month
     * names in the device language. An empty or differently shaped value is shown as it came.
     */
    private fun formatTime(time: String): String = try {
        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                .format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time)!!)
    } catch (e: Exception) {
        time
    }

    /**
     * Holds one tab's rows. A new adapter is set for every reply, so changing tabs replaces the
     * whole list.
     */
    private inner class TripsAdapter(private val trips: JSONArray, private val tab: Int) : RecyclerView.Adapter<TripsAdapter.TripHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                TripHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trip, parent, false))

        override fun getItemCount() = trips.length()

        override fun onBindViewHolder(holder: TripHolder, position: Int) {
            val trip = trips.optJSONObject(position)
            holder.tvTripBooking.text = trip.optString("booking_id")
            holder.tvTripTime.text = formatTime(trip.optString(timeKeys[tab]))
            holder.tvTripRoute.text = getString(R.string.trip_route, trip.optString("s_address"), trip.optString("d_address"))
            // The third line depends on the tab: the payment total as a fare for past trips, the
            // service type for upcoming ones and the cancel reason for cancelled ones.
            holder.tvTripDetail.text = when (tab) {
                0 -> getString(R.string.trip_fare, trip.optJSONObject("payment")?.optString("total"))
                1 -> trip.optString("service_type")
                else -> trip.optString("cancel_reason")
            }
            holder.itemView.setOnClickListener {
                // Only past trips open a screen; rows in the other tabs ignore taps.
                if (tab == 0) {
                    // the receipt reads the ride's "id" from the row when the tag is not "notifications"
                    val intent = Intent(activity, RideDetails::class.java)
                    // The receipt gets the whole row as a JSON string, with a tag telling it the
                    // row came from this list.
                    intent.putExtra("post_value", trip.toString())
                    intent.putExtra("tag", "past_trips")
                    startActivity(intent)
                }
            }
        }

        inner class TripHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvTripBooking: TextView = view.findViewById(R.id.tvTripBooking)
            val tvTripTime: TextView = view.findViewById(R.id.tvTripTime)
            val tvTripRoute: TextView = view.findViewById(R.id.tvTripRoute)
            val tvTripDetail: TextView = view.findViewById(R.id.tvTripDetail)
        }
    }

    /**
     * Leaving this screen puts the main screen back on its first drawer tab and refreshes its
     * online/offline state before the detach completes.
     */
    override fun onDetach() {
        (activity as MainActivity).updateSideTabs(0)
        (activity as MainActivity).updateOnlineOffline()
        AppConstants.POS = 0
        super.onDetach()
    }
}
