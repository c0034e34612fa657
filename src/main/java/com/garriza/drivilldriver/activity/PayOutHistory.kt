/*
 * Shows a driver's completed requests between two dates, with their total payout. On layout
 * creation it checks connectivity, fills in a default Sunday-to-Saturday week as fromDate and
 * toDate, and fetches the list. Picking a new to date clears the list and fetches again for the
 * chosen range. fromDate, toDate, fromTime and historyDataList are shared by the date pickers, the
 * network callbacks and the adapter, so the date strings must be built before getEarningsList
 * runs. Server entries become HistoryData rows whose payments are rounded up to cents and summed
 * into the header total.
 */
package com.garriza.drivilldriver.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.google.android.material.snackbar.Snackbar
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.Utilities.DateConvertor
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.model.HistoryData

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

open class PayOutHistory : BaseActivity() {

    var decimalFormat: DecimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    private var isInternet: Boolean = false
    /**
     * Running sum of the rounded payments in the current response, shown in tvTotalMoney; it is
     * reset to zero on each successful response.
     */
    var totalMoney: Double = 0.0
    private var earningsAdapter: EarningsAdapter? = null
    var historyDataList: ArrayList<HistoryData> = ArrayList()
    /**
     * Created once by showDialog and then kept, so later calls never stack a second connectivity
     * dialog.
     */
    private var alert : AlertDialog? = null
    var datePickerDialog: DatePickerDialog? = null
    private var helper: ConnectionHelper? = null
    private var customDialog: CustomDialog? = null
    /**
     * Query bounds sent to the server: the converted date plus " 00:00:15" for the start, or plus
     * " 23:59:59" for the end.
     */
    private var fromDate = ""
    private var toDate = ""
    /**
     * Millisecond stamps of the chosen dates; toTime >= fromTime gates the refetch when a new to
     * date is picked.
     */
    private var fromTime : Long = 0
    private var toTime : Long = 0
    /** The list's address; EarningsHistory and PaymentHistory are this screen on other lists. */
    protected open val historyUrl = "https://203.0.113.10/api/provider/request/completed/list?fromdate="
    override fun getLayoutId(): Int {
       return R.layout.activity_earnings_history
    }

    override fun onLayoutCreated() {
        AppConstants.IS_ON_ANOTHER_SCREEN = true
        decimalFormat.roundingMode = RoundingMode.UP
        findViewByIdAndInitialize()
        // Initialization has to come before the fetch, because it sets isInternet and builds the
        // fromDate and toDate that the URL uses. Without a connection, a dialog replaces the
        // fetch.
        if (isInternet) {
            getEarningsList()
        } else {
            showDialog()
        }
        // The header takes the theme color when the saved "is_dark_theme" flag is set, and
        // colorPrimary otherwise.
        val color: Int = if(SharedHelper.getBoolKey(getMActivity(), "is_dark_theme")) {
            ContextCompat.getColor(getMActivity()!!, R.color.theme)
        } else {
            ContextCompat.getColor(getMActivity()!!, R.color.colorPrimary)
        }
        findViewById<ConstraintLayout>(R.id.headerLayout).setBackgroundColor(color)

    }

    /**
     * Wires the back button and both date pickers, then fills both date fields with the current
     * week and builds the matching query strings.
     */
    fun findViewByIdAndInitialize() {

        helper = ConnectionHelper(getMActivity())
        isInternet = helper!!.isConnectingToInternet
        findViewById<ImageView>(R.id.imgBackIcon).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.headerTitle).text=getString(R.string.payout_history)

        val cal: Calendar = Calendar.getInstance()
        val currentDate = findViewById<TextView>(R.id.tvFromDate)
        getCurrentDate(currentDate, cal)
        findViewById<LinearLayout>(R.id.llFromDate).setOnClickListener {
            val fromCal = Calendar.getInstance()

            // The picker opens on today, and a maxDate of now keeps future days from being picked.
            datePickerDialog = DatePickerDialog(this@PayOutHistory, dateFromListener,
                    fromCal.get(Calendar.YEAR), fromCal.get(Calendar.MONTH),
                    fromCal.get(Calendar.DAY_OF_MONTH))
            datePickerDialog?.datePicker?.maxDate = fromCal.timeInMillis
            datePickerDialog?.show()
        }

        findViewById<LinearLayout>(R.id.llToDate).setOnClickListener {
            val toCal = Calendar.getInstance()
            datePickerDialog = DatePickerDialog(this@PayOutHistory, dateToListener,
                    toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH),
                    toCal.get(Calendar.DAY_OF_MONTH))
            datePickerDialog?.datePicker?.maxDate = toCal.timeInMillis
            datePickerDialog?.show()
        }
        // Default range: the current week, starting on Sunday
        val first = Calendar.getInstance()
        val dayOfWeek = first.get(Calendar.DAY_OF_WEEK)
        val last = Calendar.getInstance()
        first.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        // Calendar.set(DAY_OF_WEEK) stays inside the week as the locale defines it, so where weeks
        // start on Monday, Sunday can land after today. Stepping back seven days makes the range
        // start on the Sunday already past.
        if (first.time.compareTo(Calendar.getInstance().time) > 0) {
            first.add(Calendar.DATE, -7)
        }

        // updateDateFromView also records fromTime, which the to-date check later compares
        // against.
        var textView = findViewById<TextView>(R.id.tvFromDate)
        updateDateFromView(textView, first)
        // Month and day are zero-padded into "MM dd yyyy" before DateConvertor converts the
        // string: month 3, day 5 gives "03 05" followed by the year.
        var month:Int = first.get(Calendar.MONTH)+1;
        fromDate = month.toString()
        if(month<10) {
            fromDate = "0"+fromDate;
        }
        var day:Int = first.get(Calendar.DATE);
        var temp = day.toString()
        if(day<10) {
            temp = "0"+temp;
        }
        fromDate += " " + temp;
        fromDate += " " + first.get(Calendar.YEAR)
        fromDate = DateConvertor.changeDateFormatRecieved(fromDate)
        // The fixed time suffix turns the date into the start bound of the query.
        fromDate += " 00:00:15"
        // The end is six days after the start, so a Sunday start gives the following Saturday.
        last.time = first.time
        last.add(Calendar.DATE, 6)
        textView = findViewById(R.id.tvToDate)
        updateDateToView(textView, last)
        month = last.get(Calendar.MONTH)+1;
        toDate = month.toString()
        if(month<10) {
            toDate = "0"+toDate;
        }
        day = last.get(Calendar.DATE);
        temp = day.toString()
        if(day<10) {
            temp = "0"+temp;
        }
        toDate += " " + temp;
        toDate += " " + last.get(Calendar.YEAR)
        toDate = DateConvertor.changeDateFormatRecieved(toDate);
        // The end bound is the last second of the day, so all of Saturday is included.
        toDate += " 23:59:59"
    }

    /**
     * Records the new start date and its fromTime but does not fetch; the list reloads only when a
     * to date is picked.
     */
    private val dateFromListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val myCalendar = Calendar.getInstance()
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val textView = findViewById<TextView>(R.id.tvFromDate)
            updateDateFromView(textView, myCalendar)
            // monthOfYear is zero-based, so June arrives as 5 and is sent as "06".
            val month = (monthOfYear + 1).toString()
            val monthString: String
            monthString = when {
                month.toInt() < 10 -> {
                    "0$month"
                }
                else -> {
                    month
                }
            }

            val day = (dayOfMonth).toString();
            var temp = day.toString()
            if(dayOfMonth<10) {
                temp = "0"+temp;
            }
            Utilities().print("fromDate", "$month $monthString")
            fromDate = DateConvertor.changeDateFormatRecieved("$monthString $temp $year")
            fromDate += " 00:00:15"
        }

    private val dateToListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val myCalendar = Calendar.getInstance()
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            // toTime keeps the current time of day, as fromTime does, so picking the same day for
            // both passes the check.
            toTime = myCalendar.timeInMillis
            val month = (monthOfYear + 1).toString()
            val monthString: String
            monthString = when {
                month.toInt() < 10 -> {
                    "0$month"

                }
                else -> {
                    month
                }
            }

            val day = (dayOfMonth).toString();
            var temp = day.toString()
            if(dayOfMonth<10) {
                temp = "0"+temp;
            }

            toDate = DateConvertor.changeDateFormatRecieved("$monthString $temp $year")
            toDate += " 23:59:59"
            val textview = findViewById<TextView>(R.id.tvToDate)
            // The field first shows DateConvertor's profile format; a valid range later rewrites
            // it as "MMM dd yyyy".
            textview.text = DateConvertor.changeDateFormatProfile("$monthString $temp $year")
            Utilities().print("fromDate", "$toDate fromTime $fromTime toTime $toTime fromDate $fromDate")
            // Connectivity is checked again when the date is picked, since it may have changed
            // after the screen opened.
            helper = ConnectionHelper(getMActivity())
            isInternet = helper!!.isConnectingToInternet
            if(toTime >= fromTime) {
                if(isInternet) {
                    // Clearing before the fetch matters because getEarningsList appends to
                    // historyDataList without clearing it.
                    historyDataList.clear()
                    earningsAdapter?.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tvTotalMoney).text =
                        "BDT " + 0.0 + ""
                    val textView = findViewById<TextView>(R.id.tvToDate)
                    updateDateToView(textView, myCalendar)
                    getEarningsList()
                } else {
                    showDialog()
                }
            } else {
                // An end before the start blanks the to-date field, shows a toast and skips the
                // fetch.
                findViewById<TextView>(R.id.tvToDate).text = ""
                showToast("From Date should always be less than to date", getMActivity())
            }
        }

    /**
     * Besides showing the date, this stores its millisecond time in fromTime; both the
     * default-week setup and the from picker rely on that.
     */
    private fun updateDateFromView(textview: TextView, cal: Calendar?) {
        val myFormat = "MMM dd yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        textview.text = sdf.format(cal!!.time)
        fromTime = cal.timeInMillis
    }

    private fun updateDateToView(textview: TextView, cal: Calendar?) {
        val myFormat = "MMM dd yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        textview.text = sdf.format(cal!!.time)
    }


    private fun getCurrentDate(textview: TextView, cal: Calendar?) {
        val myFormat = "MMM dd yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        textview.text = sdf.format(cal!!.time)
    }

    /**
     * Shows a non-cancelable progress dialog, then sends a GET with the range in the query string.
     * Both the success and error listeners dismiss that dialog.
     */
    private fun getEarningsList() {

        customDialog = CustomDialog(getMActivity())
        customDialog!!.setCancelable(false)
        customDialog!!.show()

        val jsonParams = JSONObject()
        val url = historyUrl + fromDate + "&to_date=" + toDate;
        Utilities().print("URL",url);
        @SuppressLint("SetTextI18n") val exRequest =
        PayOutHistoryEarningsRequest(this, url, jsonParams, Request.Method.GET, url, jsonParams,
            Response.Listener { response ->
                try {
                    Utilities().print("response", response.toString())
                    if (response != null) {
                        // The body's own "code" field, not the HTTP status, decides success; any
                        // other value shows the empty-history view.
                        if(response.optInt("code") == 200) {
                            val jsonArray = response.optJSONArray("data")
                            totalMoney = 0.0;
                            if (jsonArray != null) {
                                for (i in 0 until jsonArray.length()) {
                                    var historyData = HistoryData()
                                    val jsonObject = jsonArray.optJSONObject(i)
                                    historyData.requestId = jsonObject.optString("id")
                                    val time: String = jsonObject.optString("updated_at")
                                    // A non-empty updated_at is parsed and reformatted with the
                                    // same pattern, which normalizes it. A value that does not
                                    // parse throws into the catch below.
                                    if(time!=null && time.length>0) {
                                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                        val mDate = format.parse(time);
                                        val cal = Calendar.getInstance()
                                        cal.setTimeZone(TimeZone.getDefault())
                                        cal.setTime(mDate)
                                        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                        val date = formatter.format(cal.time);
                                        historyData.finishedAt = date
                                    } else {
                                        // An empty value stays empty, and the adapter shows it as
                                        // a blank date.
                                        historyData.finishedAt = jsonObject.optString("updated_at")
                                    }
                                    // Each payment is rounded up to two decimals before it is
                                    // summed, so 10.001 and 5.004 add up to 15.02 rather than
                                    // 15.005.
                                    historyData.totalPay = decimalFormat.format(jsonObject.optDouble("request_payment")).toDouble()
                                    historyData.status = jsonObject.optString("status")
                                    totalMoney += historyData.totalPay
                                    historyDataList.add(historyData)
                                }
                            }
                            // The total is formatted again after summing, which trims
                            // floating-point residue from the additions.
                            findViewById<TextView>(R.id.tvTotalMoney).text =
                                "BDT " + decimalFormat.format(totalMoney).toDouble() + ""
                            if (historyDataList.size == 0) {
                                findViewById<TextView>(R.id.tvEmptyHistory).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rcvRides).visibility = View.GONE
                            } else {
                                findViewById<TextView>(R.id.tvEmptyHistory).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rcvRides).visibility = View.VISIBLE
                                // A fresh adapter and layout manager are attached on every
                                // successful, non-empty load.
                                earningsAdapter = EarningsAdapter(historyDataList)
                                val mLayoutManager =
                                    LinearLayoutManager(getMActivity())
                                findViewById<RecyclerView>(R.id.rcvRides).layoutManager = mLayoutManager
                                findViewById<RecyclerView>(R.id.rcvRides).adapter = earningsAdapter

                            }
                        } else {
                            findViewById<TextView>(R.id.tvEmptyHistory).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rcvRides).visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                customDialog!!.dismiss()
            },
            Response.ErrorListener { error ->

                val networkResponse = error.networkResponse
                // With no response body, such as after a timeout, a generic retry message is
                // shown.
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        // A body that is not JSON throws here and falls through to the "something
                        // went wrong" message.
                        val errorObj = JSONObject(String(networkResponse.data))

                        // For these statuses, the server's "message" field is shown as it is.
                        if (networkResponse.statusCode == 400 ||networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {

                            try {
                                displayMessage(errorObj.optString("message"))
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))
                            }
                        } else if (networkResponse.statusCode == 401) {
                        } else if (networkResponse.statusCode == 422) {
                            // For 422, the text comes from XuberApplication.trimMessage, and an
                            // empty result falls back to "please try again".
                            val json = XuberApplication.trimMessage( String(networkResponse.data))
                            if(json!=""&&json != null){
                                displayMessage(json)
                            }else{
                                displayMessage(getString(R.string.please_try_again))
                            }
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
                // Dismissed on every error path, so the non-cancelable dialog does not stay on
                // screen.
                customDialog!!.dismiss()
            })
        XuberApplication.getInstance()?.addToRequestQueue(exRequest)
    }

    /**
     * Shows the text in a short Snackbar on rootEarnings; a null message throws at the non-null
     * assertion.
     */
    fun displayMessage(toastString: String?) {
        val activity: Activity = this
        val rootView = activity.findViewById<ConstraintLayout>(R.id.rootEarnings)!!
        val snackbar = Snackbar.make(rootView, toastString!!, Snackbar.LENGTH_SHORT)
        snackbar.setAction("Action", null).show()
    }

    /**
     * getMonth, getDate, getYear and getTime each parse a "yyyy-MM-dd HH:mm:ss" string and return
     * one part of it, which the adapter joins into one line.
     */
    private fun getMonth(date: String?): String? {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val mDate = format.parse(date);
        val cal = Calendar.getInstance()
        cal.time = mDate
        cal.timeZone = TimeZone.getDefault()
        val formatter = SimpleDateFormat("MMM")
        return formatter.format(cal.time)
    }

    private fun getDate(date: String?): String? {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val mDate = format.parse(date);
        val cal = Calendar.getInstance()
        cal.time = mDate
        cal.timeZone = TimeZone.getDefault()
        val formatter = SimpleDateFormat("dd")
        return formatter.format(cal.time)
    }

    private fun getYear(date: String?): String? {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val mDate = format.parse(date);
        val cal = Calendar.getInstance()
        cal.time = mDate
        cal.timeZone = TimeZone.getDefault()
        val formatter = SimpleDateFormat("yyyy")
        return formatter.format(cal.time)
    }

    private fun getTime(date: String?): String? {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val mDate = format.parse(date);
        val cal = Calendar.getInstance()
        cal.time = mDate
        cal.timeZone = TimeZone.getDefault()
        // Turns 24-hour input into 12-hour time with a marker, so 14:05:00 gives "02:05 PM" in an
        // English locale.
        val formatter = SimpleDateFormat("hh:mm a",Locale.getDefault())
        return formatter.format(cal.time)
    }

    /**
     * Binds HistoryData rows into item_payment_history views. It shares the activity's list, so
     * clearing that list and notifying the adapter empties the screen.
     */
    private inner class EarningsAdapter(internal var historyDataList: ArrayList<HistoryData>) : RecyclerView.Adapter<EarningsAdapter.MyViewHolder>() {

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvItemHistoryAmt: TextView? = null
            var tvItemHistoryDateTime: TextView? = null
            var tvItemHistoryStatus: TextView? = null

            init {
                tvItemHistoryAmt = itemView.findViewById(R.id.tvItemHistoryAmt)
                tvItemHistoryDateTime = itemView.findViewById(R.id.tvItemHistoryDateTime)
                tvItemHistoryStatus = itemView.findViewById(R.id.tvItemHistoryStatus)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_history, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            try {
                val historyData =  historyDataList[position]
                if (holder.tvItemHistoryAmt != null) {
                    holder.tvItemHistoryAmt!!.text = "BDT " + historyData.totalPay
                }
                var date:String = historyData.finishedAt
                // The line reads as day, short month and year, then "at" and the 12-hour time; an
                // empty finishedAt gives a blank line.
                holder.tvItemHistoryDateTime?.text = if (date.isEmpty()) "" else getDate(date) + " " + getMonth(date) + " " + getYear(date) + " at " + getTime(date)

                holder.tvItemHistoryStatus?.text = historyData.status
                // Only the exact string "PENDING" is shown in red; every other status, including
                // an empty one, is green.
                if(historyData.status.equals("PENDING")) {
                    holder.tvItemHistoryStatus?.setTextColor(Color.RED)
                } else {
                    holder.tvItemHistoryStatus?.setTextColor(Color.GREEN)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        override fun getItemCount(): Int {
            return historyDataList.size
        }
    }
    /**
     * Offers Wi-Fi settings or dismissal. alert is built only while it is null, so once created
     * the dialog is never rebuilt.
     */
    private fun showDialog() {
        val builder = AlertDialog.Builder(getMActivity()!!)
        builder.setMessage(getString(R.string.connect_to_network)).setCancelable(false)
            .setPositiveButton(getString(R.string.connect_to_wifi)) { di, i ->
                alert!!.dismiss()
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
            .setNegativeButton(getString(R.string.quit)) { dialog, id -> alert!!.dismiss() }
        if (alert == null) {
            alert = builder.create()
            alert!!.show()
        }
    }

}
