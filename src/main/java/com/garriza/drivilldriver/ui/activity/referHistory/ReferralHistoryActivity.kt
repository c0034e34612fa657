/*
 * Loads the signed-in provider's referral history from the server and shows it as a scrolling
 * list, or a no-data label when nothing usable comes back. onLayoutCreated starts the request and
 * raises a progress dialog that only the success or error listener closes. On success the whole
 * response array goes to PostAdapter, which reads one JSON object per row and formats its
 * created_at text through the four date helpers at the bottom. On failure a Snackbar message is
 * chosen from the HTTP status and body.
 */
package com.garriza.drivilldriver.ui.activity.referHistory

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_refer_history.*

import org.json.JSONArray
import org.json.JSONObject

class ReferralHistoryActivity : BaseActivity() {
    /**
     * A new dialog is created on each getReferrList call, and both listeners dismiss it, so they
     * rely on it being set before the request is queued.
     */
    private var customDialog: CustomDialog? = null
    /**
     * Null until the first successful response, then replaced by a fresh adapter on every success.
     */
    private var postAdapter: PostAdapter? = null
    override fun getLayoutId(): Int =
        R.layout.activity_refer_history

    override fun onLayoutCreated() {
        // This global flag is set as soon as the screen is built, and nothing in this class clears
        // it.
        AppConstants.IS_ON_ANOTHER_SCREEN = true
        imgBackIcon.setOnClickListener { onBackPressed() }
        headerTitle.text = getString(R.string.refer_history)
        getReferrList()
    }

    private fun getReferrList() {
        customDialog = CustomDialog(mActivity)
        // Not cancelable, so the user cannot dismiss the spinner while the request is in flight.
        customDialog!!.setCancelable(false)
        customDialog!!.show()
        // An anonymous subclass lets getHeaders attach the auth token. This constructor sends a
        // GET with no body.
        val referralHistoryRequest: JsonArrayRequest = object : JsonArrayRequest(
            "https://203.0.113.24/api/provider/get_referal_history",
            Response.Listener { response ->
                Log.v("GetHistoryList", response.toString())
                val requestData = response.toString()

                // A JSONArray's text is "[]" even with no items, so this branch is taken and the
                // item count below decides between the list and the label.
                if (requestData.isNotEmpty()) {
                    postAdapter = PostAdapter(response)
                    val mLayoutManager = LinearLayoutManager(mActivity!!.applicationContext)
                    rvNotifications.layoutManager = mLayoutManager
                    rvNotifications.itemAnimator = DefaultItemAnimator()
                    if (null != postAdapter) {
                        // The adapter is attached only when it has rows; with zero rows the list
                        // gets no adapter and the label shows instead.
                        if (postAdapter!!.itemCount > 0) {
                            tv_no_data_notifications.visibility = View.GONE
                            rvNotifications.adapter = postAdapter
                        } else {
                            tv_no_data_notifications.visibility = View.VISIBLE
                        }
                    } else {
                        tv_no_data_notifications.visibility = View.VISIBLE
                    }
                } else {
                    tv_no_data_notifications.visibility = View.VISIBLE
                }
                // The dialog is dismissed only after the views have been updated.
                customDialog!!.dismiss()
            }, Response.ErrorListener { error: VolleyError ->
                customDialog!!.dismiss()
                val networkResponse = error.networkResponse
                // With no response body, for example after a timeout or with no connection, the
                // generic please-try-again text is shown.
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        // The body is parsed as JSON before the status is checked, so a non-JSON
                        // body, even on 503, ends in the outer catch with something_went_wrong.
                        val errorObj = JSONObject(String(networkResponse.data))
                        if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                            try {
                                // optString returns "" when "message" is missing, so the Snackbar
                                // can show empty text rather than reaching the catch.
                                displayMessage(errorObj.optString("message"))
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))
                            }
                        } else if (networkResponse.statusCode == 422) {
                            // The raw body text goes to trimMessage, and any non-empty result is
                            // shown as it is.
                            val json = XuberApplication.trimMessage(String(networkResponse.data))
                            if (json != "" && json != null) {
                                displayMessage(json)
                            } else {
                                displayMessage(getString(R.string.please_try_again))
                            }
                        } else if (networkResponse.statusCode == 401) {
                            // no message is shown for 401
                        } else if (networkResponse.statusCode == 503) {
                            displayMessage(getString(R.string.server_down))
                        } else {
                            displayMessage(getString(R.string.please_try_again))
                        }
                    } catch (e: Exception) {
                        displayMessage(getString(R.string.something_went_wrong))
                    }
                } else {
                    displayMessage(getString(R.string.please_try_again))
                }
            }) {
            // The token is read under "access_token" each time headers are built, so the value
            // stored at send time is used.
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["X-Requested-With"] = "XMLHttpRequest"
                headers["Authorization"] = "Bearer  ${SharedHelper.getKey(mActivity, "access_token")}"
                return headers
            }

        }
        // If getInstance returns null, the safe call skips queuing and neither listener runs.
        XuberApplication.getInstance()?.addToRequestQueue(referralHistoryRequest)
    }

    /**
     * The Snackbar is anchored to cl_notification_main, and its "Action" button has no click
     * handler.
     */
    fun displayMessage(toastString: String) {
        Snackbar.make(cl_notification_main, toastString, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show()
    }

    /**
     * Rows are read straight from the JSONArray, so adapter position n is array index n.
     */
    private inner class PostAdapter(internal var jsonArray: JSONArray) :
            RecyclerView.Adapter<PostAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_refer_history, viewGroup, false))
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            try {
                // optJSONObject gives null for an entry that is not an object. The null access
                // that follows is caught below, and the row keeps whatever the recycled holder
                // last showed.
                val referral = jsonArray.optJSONObject(position)
                val options = RequestOptions()
                // With no disk cache, pictures are fetched again each time they are shown. The
                // same drawable serves as both placeholder and error image.
                options.diskCacheStrategy(DiskCacheStrategy.NONE)
                options.placeholder(R.drawable.rounded_corners_transformation)
                options.error(R.drawable.rounded_corners_transformation)
                holder.tv_name.text = referral.optString("first_name") + " " + referral.optString("last_name")
                // Providers keep their image under "avatar" and other users under "picture". A
                // missing key appends "", leaving the bare storage path.
                val profile_pic_url: String = if (referral.optString("user_type") == "provider") {
                    "https://203.0.113.24/storage/" + referral.optString("avatar")
                } else {
                    "https://203.0.113.24/storage/" + referral.optString("picture")
                }
                // The fixed prefix makes this always true, so Glide is always called.
                if (profile_pic_url.isNotEmpty()) {
                    Glide.with(mActivity!!).setDefaultRequestOptions(options).load(profile_pic_url).into(holder.ivUserPic)
                }
                val createdAt = jsonArray.optJSONObject(position).optString("created_at", "")
                // The time is cleared first so a recycled row does not keep the previous row's
                // date when created_at is missing or cannot be parsed.
                holder.tv_time.text = ""
                if (createdAt.isNotEmpty()) {
                    val bookingDate = jsonArray.optJSONObject(position).optString("created_at")
                    try {
                        // Each helper parses the same string again. For day 7 at 14:30 in an
                        // English locale, this reads "07 <month> <year> at 02:30 PM". A bad format
                        // throws a ParseException, which is caught below.
                        holder.tv_time.text = (getDate(bookingDate)) + " " + getMonth(bookingDate) + " " + getYear(bookingDate) +
                                " at " + getTime(bookingDate)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The row count is fixed at the array length, because the adapter never changes its array.
         */
        override fun getItemCount(): Int {
            return jsonArray.length()
        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal var tv_name: TextView = view.findViewById(R.id.tv_name)
            internal var tv_reason: TextView = view.findViewById(R.id.tv_reason)
            internal var tv_time: TextView = view.findViewById(R.id.tv_time)
            internal var ivUserPic: ImageView = view.findViewById(R.id.ivUserPic)

        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with the device locale and returns the abbreviated month name,
     * e.g. month 5 gives "May" in English. A mismatched string throws a ParseException to the
     * caller.
     */
    private fun getMonth(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val inputDate = inputFormat.parse(date)
        inputDate.let {
            val cal = Calendar.getInstance()
            cal.time = inputDate
            cal.timeZone = TimeZone.getDefault()
            return SimpleDateFormat("MMM").format(cal.time)
        }
    }

    /**
     * Returns the two-digit, zero-padded day of the month: day 7 gives "07".
     */
    private fun getDate(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val inputDate = inputFormat.parse(date)
        inputDate.let {
            val cal = Calendar.getInstance()
            cal.time = inputDate
            cal.timeZone = TimeZone.getDefault()
            return SimpleDateFormat("dd").format(cal.time)
        }
    }

    /**
     * Returns the four-digit year taken from the parsed value.
     */
    private fun getYear(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val inputDate = inputFormat.parse(date)
        inputDate.let {
            val cal = Calendar.getInstance()
            cal.time = inputDate
            cal.timeZone = TimeZone.getDefault()
            return SimpleDateFormat("yyyy").format(cal.time)
        }
    }

    /**
     * Returns 12-hour time with an AM/PM marker: 14:30:00 gives "02:30 PM", and hour 0 gives "12".
     */
    private fun getTime(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val inputDate = inputFormat.parse(date)
        inputDate.let {
            val cal = Calendar.getInstance()
            cal.time = inputDate
            cal.timeZone = TimeZone.getDefault()
            val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
            return sdf.format(cal.time)
        }

    }
}
