/*
 * Fetches the provider's alert notifications from the server and lists them, and a tapped entry
 * can open its ride details. onLayoutCreated styles the header and toolbar, then starts the
 * request. The Volley request shows a dialog the user cannot cancel until one of its two listeners
 * dismisses it. A successful response with entries hands its JSON "data" array to the inner
 * PostAdapter, which binds each object's content and creation time and reads the same array again
 * when a row is tapped. Four private helpers each re-parse the "created_at" string to produce the
 * day, month, year and time parts of the row's timestamp.
 */
package com.garriza.drivilldriver.ui.activity.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.activity.RideDetails

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_notification_profile.*

import org.json.JSONArray
import org.json.JSONObject

class NotificationsActivity : BaseActivity() {

    /**
     * Assigned only when the response has code 200 and a non-empty data array, so it stays null
     * when nothing is listed.
     */
    private var postAdapter: PostAdapter? = null
    /**
     * A new dialog is created on each getNotifList call, and both listeners dismiss it, so the
     * dialog closes once the request finishes.
     */
    private var customDialog: CustomDialog? = null
    private fun disableBadge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val defaultChannel = getString(R.string.default_notification_channel_id)
            val channel = NotificationChannel("my_channel_05", defaultChannel, NotificationManager.IMPORTANCE_LOW)
            channel.setShowBadge(false)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }
    override fun getLayoutId(): Int =
        R.layout.activity_notification_profile

    /**
     * The request runs asynchronously, so the is_any_push flag is written before the list arrives
     * and whatever the request's outcome.
     */
    override fun onLayoutCreated() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_header_title).text = getString(R.string.notifications)
        val color : Int
        // The dark-theme preference picks R.color.theme for the toolbar; any other stored value
        // falls back to colorPrimary.
        color = if (SharedHelper.getBoolKey(mActivity, "is_dark_theme")) {
            ContextCompat.getColor(mActivity!!, R.color.theme)
        } else {
            ContextCompat.getColor(mActivity!!, R.color.colorPrimary)
        }
        incToolbar.setBackgroundColor(color)
        getNotifList()
        SharedHelper.putBoolKey(mActivity!!,"is_any_push",true)
    }

    private fun getNotifList() {
        customDialog = CustomDialog(mActivity)
        customDialog!!.setCancelable(false)
        customDialog!!.show()

        val requestBody = JSONObject()
        try {
            // The body carries "alert_notification" = 1, but Volley sends no body with GET, so the
            // address carries it as well.
            requestBody.put("alert_notification", 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The success listener reads the "code", "data" and "message" fields of the response
        // object.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(Request.Method.GET,
                "https://203.0.113.24/api/provider/notification?alert_notification=1", requestBody,
                Response.Listener { response: JSONObject ->
                    Log.e("GetHistoryList", response.toString())
                    // Both conditions must hold to build the list. A non-200 code or an empty
                    // array shows the server's "message" in the empty-state text instead.
                    if (response.optInt("code") == 200 && response.optJSONArray("data").length() > 0) {
                        // The layout manager and animator are attached only when data first
                        // arrives, not when the layout is created.
                        rvNotifications.setLayoutManager(LinearLayoutManager(mActivity!!.getApplicationContext()))
                        rvNotifications.setItemAnimator(DefaultItemAnimator())
                        postAdapter = PostAdapter(response.optJSONArray("data"))
                        rvNotifications.setAdapter(postAdapter)
                    } else {
                        tv_no_data_notifications.setVisibility(View.VISIBLE)
                        tv_no_data_notifications.setText(response.optString("message"))
                    }
                    // The dialog is dismissed only after the list or the empty-state text has been
                    // set.
                    customDialog!!.dismiss()
                },
                Response.ErrorListener { error: VolleyError ->
                    customDialog!!.dismiss()
                    error.printStackTrace()
                    // ErrorHandler turns the VolleyError into readable text, which is then shown
                    // in a Snackbar.
                    displayMessage(ErrorHandler.getMessage(error, this@NotificationsActivity))
                }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["X-Requested-With"] = "XMLHttpRequest"
                // The token stored under "access_token" is sent as "Bearer" followed by a single
                // space and the token.
                headers["Authorization"] = "Bearer" + " " + SharedHelper.getKey(mActivity, "access_token")
                return headers
            }
        }
        // Volley delivers the results on the main thread, so the listeners can touch views
        // directly.
        XuberApplication.getInstance()!!.addToRequestQueue(jsonObjectRequest)
    }


    /**
     * The Snackbar is anchored to cl_notification_main. Its "Action" button has no listener, so
     * tapping it only closes the bar.
     */
    fun displayMessage(toastString: String) {
        Snackbar.make(cl_notification_main, toastString, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show()
    }


    /**
     * The adapter reads the response array directly. Each position indexes that array, and
     * getItemCount follows its length.
     */
    internal inner class PostAdapter(internal var jsonArray: JSONArray) : RecyclerView.Adapter<PostAdapter.MyViewHolder>() {
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var tv_name: TextView = itemView.findViewById(R.id.tv_name)
            internal var tv_reason: TextView = itemView.findViewById(R.id.tv_reason)
            internal var tv_time: TextView = itemView.findViewById(R.id.tv_time)
            internal var ivUserPic: ImageView = itemView.findViewById(R.id.ivUserPic)
            internal var rlNotifClick: RelativeLayout = itemView.findViewById(R.id.rlNotifClick)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_notifications, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            try {
                val options = RequestOptions()
                options.diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image)

                // The notification's "content" field fills tv_reason.
                holder.tv_reason.text = jsonArray.optJSONObject(position).optString("content")
                holder.tv_name.text = jsonArray.optJSONObject(position).optString("type")
                // The "type" is still written, but INVISIBLE hides it while keeping its space in
                // the row.
                holder.tv_name.setVisibility(View.INVISIBLE)
                // A missing "created_at" gives an empty string, which selects the else branch
                // below.
                val date_create: String = jsonArray.optJSONObject(position).optString("created_at", "")
                if (date_create.isNotEmpty()) {
                    val createdAt: String = jsonArray.optJSONObject(position).optString("created_at")
                    try {
                        // The pieces are joined as "dd MMM yyyy at hh:mm a", for example "05 Mar …
                        // at 02:07 PM".
                        holder.tv_time.text =

                                getDate(createdAt) + " " +
                                        getMonth(createdAt) + " " + getYear(createdAt) + " at " + getTime(createdAt)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    // The listener captures the position from bind time and looks up the same
                    // array element when tapped.
                    holder.rlNotifClick.setOnClickListener(View.OnClickListener {
                        // optInt returns 0 for a missing or zero "request_id", so such rows ignore
                        // taps.
                        if (jsonArray.optJSONObject(position).optInt("request_id") != 0) {
                            val mIntent = Intent(mActivity!!, RideDetails::class.java)
                            // CLEAR_TOP reuses an existing RideDetails in the task and removes the
                            // activities above it instead of stacking another copy.
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            Log.e("Intent", "" + jsonArray.optJSONObject(position).toString())
                            // The whole notification object is passed as a JSON string, together
                            // with a tag naming this screen as its source.
                            mIntent.putExtra("post_value", jsonArray.optJSONObject(position).toString())
                            mIntent.putExtra("tag", "notifications")
                            startActivity(mIntent)
                        }

                    })
                } else {
                    holder.tv_time.text = ""
                    // Clearing the listener keeps a recycled holder from keeping the previous
                    // row's click action.
                    holder.rlNotifClick.setOnClickListener(null)
                }
            } catch (e: Exception) {
                // Any other exception during binding is only logged, so one malformed entry leaves
                // its row partly filled and does not stop the list.
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return jsonArray.length()
        }
    }

    /**
     * Parses the full "yyyy-MM-dd HH:mm:ss" text in the default zone and returns only the month.
     * Setting calendar.timeZone afterwards does not shift the instant, and the output formatter
     * also uses the default zone, so no zone conversion takes place.
     */
    @Throws(ParseException::class)
    private fun getMonth(date: String): String {
        val sdfs = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // parse throws ParseException when the start of the text doesn't match the pattern, and
        // the exception propagates up to onBindViewHolder.
        val dates = sdfs.parse(date)
        val calendar = Calendar.getInstance()
        calendar.time = dates
        calendar.timeZone = TimeZone.getDefault()
        // "MMM" is formatted in the default locale, so month 03 becomes "Mar" under English.
        return SimpleDateFormat("MMM").format(calendar.time)
    }

    /**
     * Same parsing as getMonth; returns the day of the month.
     */
    @Throws(ParseException::class)
    private fun getDate(date: String): String {
        val sdfs = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val dates = sdfs.parse(date)
        val calendar = Calendar.getInstance()
        calendar.time = dates
        calendar.timeZone = TimeZone.getDefault()
        // "dd" is zero-padded, so day 5 gives "05".
        return SimpleDateFormat("dd").format(calendar.time)
    }

    /**
     * Same parsing as getMonth; returns the four-digit year.
     */
    @Throws(ParseException::class)
    private fun getYear(date: String): String {
        val sdfs = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val dates = sdfs.parse(date)
        val calendar = Calendar.getInstance()
        calendar.time = dates
        calendar.timeZone = TimeZone.getDefault()
        return SimpleDateFormat("yyyy").format(calendar.time)
    }

    /**
     * Same parsing as getMonth; returns the clock time.
     */
    @Throws(ParseException::class)
    private fun getTime(date: String): String {
        val sdfs = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val dates = sdfs.parse(date)
        val calendar = Calendar.getInstance()
        calendar.time = dates
        calendar.timeZone = TimeZone.getDefault()
        // "hh:mm a" gives 12-hour time, so 14:07:00 becomes "02:07 PM" under an English locale.
        return SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.time)
    }
}
