/*
 * Shows the signed-in provider's promo bonus records for a chosen date range, with a running total
 * and one list row per record. onLayoutCreated first runs findViewByIdAndInitialize, which checks
 * connectivity and sets a default week range in fromDate and toDate. It then calls
 * getEarningsList, which sends those dates as query parameters, rebuilds historyDataList and the
 * adapter, and fills the total. The from picker only updates fromDate and fromTime. The to picker
 * validates the range against fromTime and starts a new fetch. EarningsAdapter formats each
 * record's earndate through the getDate, getMonth, getYear and getTime helpers.
 */
package com.garriza.drivilldriver.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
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
import kotlinx.android.synthetic.main.activity_earnings_history.*
import org.json.JSONException
import org.json.JSONObject
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class PromoBonusHistory : BaseActivity() {

    /**
     * Recreated by the to-date listener on every pick, so isInternet reflects connectivity at that
     * moment.
     */
    private var helper: ConnectionHelper? = null
    private var isInternet: Boolean = false
    private var customDialog: CustomDialog? = null
    private var alert: AlertDialog? = null
    var datePickerDialog: DatePickerDialog? = null
    /**
     * Millisecond instants of the chosen bounds; only the to-date listener compares them, and only
     * updateDateFromView writes fromTime.
     */
    private var fromTime: Long = 0
    private var toTime: Long = 0
    /**
     * Server-side bounds sent as query parameters, built from DateConvertor output plus a fixed
     * time-of-day suffix.
     */
    private var fromDate: String = ""
    private var toDate: String = ""
    var totalMoney : Double = 0.0
    /**
     * Filled only by getEarningsList, which appends, so the to-date listener clears it before each
     * new fetch.
     */
    var historyDataList:ArrayList<HistoryData> = ArrayList()
    private var earningsAdapter:EarningsAdapter?=null
    var decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

    override fun onLayoutCreated() {
        // Global flag set while this screen is open; it is read outside this class.
        AppConstants.IS_ON_ANOTHER_SCREEN = true
        // UP rounds away from zero at two places, so 12.341 becomes "12.35" and -1.231 becomes
        // "-1.24".
        decimalFormat.roundingMode = RoundingMode.UP
        // Must run before the fetch, because it sets isInternet and the default fromDate and
        // toDate that getEarningsList sends.
        findViewByIdAndInitialize()
        if (isInternet) {
            getEarningsList()
        } else {
            showDialog()
        }

        // The header colour follows the stored dark-theme preference.
        val statusColor = if(SharedHelper.getBoolKey(mActivity,"is_dark_theme")) {
            ContextCompat.getColor(mActivity!!, R.color.theme)
        } else {
            ContextCompat.getColor(mActivity!!, R.color.colorPrimary)
        }
        headerLayout.setBackgroundColor(statusColor)
    }

    private fun getCurrentDate(textview: TextView, cal: Calendar) {
            val myFormat = "MMM dd yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            val date = cal.time
            val dateString = sdf.format(date)
            textview.text = dateString
    }

    @SuppressLint("SetTextI18n")
    fun findViewByIdAndInitialize() {
        helper = ConnectionHelper(mActivity)
        // Read once here; onLayoutCreated uses this value to choose between fetching and the
        // offline dialog.
        isInternet = helper!!.isConnectingToInternet
        imgBackIcon.setOnClickListener {
            finish()
        }
        headerTitle.text = getString(R.string.promo_bonus_history)
        llFromDate.setOnClickListener {
            val mcurrentDate = Calendar.getInstance()
            datePickerDialog = DatePickerDialog(this, dateFromListener, mcurrentDate.get(Calendar.YEAR),
                mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH))
            // Capping maxDate at now keeps both pickers from offering future days.
            datePickerDialog?.datePicker?.maxDate = mcurrentDate.timeInMillis
            datePickerDialog?.show()
        }

        llToDate.setOnClickListener {
            val mcurrentDate = Calendar.getInstance()
            datePickerDialog = DatePickerDialog(this, dateToListener, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH))
            datePickerDialog?.datePicker?.maxDate = mcurrentDate.timeInMillis
            datePickerDialog?.show()
        }

        val day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        val c: Calendar = Calendar.getInstance()
        val c1: Calendar = Calendar.getInstance()
        // Default range: the current week, starting on Sunday
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        if (c.time.compareTo(Calendar.getInstance().time) > 0) {
            c.add(Calendar.DATE, -7)
        }
        // This also stores fromTime, so a later to-date pick is compared against the default
        // start.
        updateDateFromView(tvFromDate, c)
        var fromMonth = c.get(Calendar.MONTH) + 1
        var fromMonthStr = ""+fromMonth
        // Zero-padding turns month 3 and day 7 into "03" and "07", the "MM dd yyyy" shape passed
        // to DateConvertor.
        if(fromMonth < 10) {
            fromMonthStr = "0$fromMonth"
        }
        var fromYear = ""+c.get(Calendar.YEAR)
        var fromDay = c.get(Calendar.DAY_OF_MONTH)
        var fromDayStr = ""+fromDay
        if(fromDay < 10) {
            fromDayStr = "0$fromDay"
        }
        // The start bound takes the " 00:00:15" suffix and the end bound " 23:59:59", so the range
        // spans whole days.
        this.fromDate = DateConvertor.changeDateFormatRecieved("$fromMonthStr $fromDayStr $fromYear")+" 00:00:15"

        c1.time = c.time
        // The end is six days after the start, for example Sunday the 7th through Saturday the
        // 13th, so the range covers seven days inclusive.
        c1.add(Calendar.DATE, 6)
        updateDateToView(tvToDate, c1)
        var toMonth = c1.get(Calendar.MONTH) + 1
        var toMonthStr = ""+toMonth
        if(toMonth < 10) {
            toMonthStr = "0$toMonth"
        }
        var toYear = ""+c1.get(Calendar.YEAR)
        var toDay = c1.get(Calendar.DAY_OF_MONTH)
        var toDayStr = ""+toDay
        if(toDay < 10) {
            toDayStr = "0$toDay"
        }
        this.toDate = DateConvertor.changeDateFormatRecieved("$toMonthStr $toDayStr $toYear")+" 23:59:59"
    }


    /**
     * Only records the new start; no fetch happens until a to date is picked.
     */
    private val dateFromListener:DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        val myCalendar = Calendar.getInstance()
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateDateFromView(tvFromDate, myCalendar)
        var month = (monthOfYear+1)
        var monthStr = "$month"
        if(month < 10) {
            monthStr = "0$month"
        }
        var day = dayOfMonth
        var dayStr = "$day"
        if(day < 10) {
            dayStr = "0$day"
        }
        Utilities().print("fromDate","$month $monthStr")
        // Uses the same zero-padded "MM dd yyyy" input and " 00:00:15" suffix as the default start
        // bound.
        this.fromDate = DateConvertor.changeDateFormatRecieved("$monthStr $dayStr $year")
        this.fromDate = this.fromDate+" 00:00:15"
        }

    private val dateToListener:DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        val myCalendar = Calendar.getInstance()
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        toTime = myCalendar.timeInMillis
        var month = (monthOfYear+1)
        var monthStr = "$month"
        if(month < 10) {
            monthStr = "0$month"
        }
        var day = dayOfMonth
        var dayStr = "$day"
        if(day < 10) {
            dayStr = "0$day"
        }
        toDate = DateConvertor.changeDateFormatRecieved("$monthStr $dayStr $year")
        toDate = toDate+" 23:59:59"
        // Shows the picked date at once; on a successful connectivity check, updateDateToView
        // overwrites this text in the "MMM dd yyyy" format.
        tvToDate.text = DateConvertor.changeDateFormatProfile("$monthStr $dayStr $year")
        Utilities().print("fromDate","$toDate fromTime $fromTime toTime $toTime fromDate $fromDate")
        helper = ConnectionHelper(mActivity)
        isInternet = helper!!.isConnectingToInternet
        // Equal instants pass, so a one-day range is allowed; an earlier end clears the label and
        // leaves toDate already set to the rejected value.
        if(toTime >= fromTime) {
            if (isInternet) {
                // Cleared before fetching, because getEarningsList appends to the existing list.
                historyDataList.clear()
                earningsAdapter?.notifyDataSetChanged()
                tvTotalMoney.text = "BDT 0.0"
                updateDateToView(tvToDate, myCalendar)
                getEarningsList()
            } else {
                showDialog()
            }
        } else {
            tvToDate.text = ""
            showToast("From Date should always be less than to date",mActivity)
        }
    }

    /**
     * Unlike updateDateToView, this also stores the instant in fromTime, the only place that field
     * is written.
     */
    private fun updateDateFromView(textview: TextView, cal: Calendar) {
        val myFormat = "MMM dd yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val date = cal.time
        val dateString = sdf.format(date)
        textview.text = dateString
        fromTime = cal.timeInMillis
    }

    private fun updateDateToView(textview: TextView, cal: Calendar) {
        val myFormat = "MMM dd yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val date = cal.time
        val dateString = sdf.format(date)
        textview.text = dateString
    }

    /*Get earnings list*/
    private fun getEarningsList():Unit {
        // The non-cancelable progress dialog is dismissed at the end of both the success and the
        // error callbacks.
        customDialog = CustomDialog(mActivity)
        customDialog!!.setCancelable(false)
        customDialog!!.show()

        var jsonObject = JSONObject()

        // Both bounds go in the query string of a GET request, and the empty JSONObject is its
        // body.
        val url = "https://203.0.113.24/api/provider/promo/bonus?fromdate=$fromDate&to_date=$toDate"
        Utilities().print("URL", url)

        val earningsRequest = object : JsonObjectRequest(Request.Method.GET,
            url, jsonObject, Response.Listener<JSONObject> { response ->
            try {
                Utilities().print("response", response.toString())
                // Success requires a code of 200 inside the JSON body, not only an HTTP 200
                // status; any other code shows the empty view.
                if (response != null && response.optInt("code") == 200) {
                    // The total is reset here, but the list is not; callers clear it first.
                    totalMoney = 0.0
                    var dataArrayObj = response.optJSONArray("data")

                    if(dataArrayObj != null) {
                        for (i in 0 until dataArrayObj.length()) {
                            var historyData = HistoryData()
                            var dataObj = dataArrayObj.optJSONObject(i)
                            historyData.earnBy = dataObj.optString("earnby")
                            historyData.finishedAt = dataObj.optString("earndate")
                            var bonus =
                                dataObj.optDouble("bonus")
                            // Each bonus is rounded up to two places before it is stored and
                            // summed, so the total is a sum of rounded values. For example, 1.001
                            // and 2.001 become 1.01 and 2.01, giving 3.02.
                            var bonusStr = decimalFormat.format(bonus)
                            historyData.totalPay =  bonusStr.toDouble()
                            totalMoney+=historyData.totalPay
                            historyDataList.add(historyData)
                        }
                    }
                    // The total is re-rounded and then converted to Double, so the label shows the
                    // double's own text, such as "BDT 3.0" rather than "3.00".
                    tvTotalMoney.text = "BDT "+decimalFormat.format(totalMoney).toDouble()
                    if(historyDataList.size == 0) {
                        tvEmptyHistory.visibility = View.VISIBLE
                        rcvRides.visibility = View.GONE
                    } else {
                        tvEmptyHistory.visibility = View.GONE
                        rcvRides.visibility = View.VISIBLE
                        // A new adapter and layout manager are attached on every successful fetch.
                        earningsAdapter = EarningsAdapter(historyDataList)
                        val mLayoutManager = LinearLayoutManager(mActivity)
                        rcvRides.layoutManager = mLayoutManager
                        rcvRides.adapter = earningsAdapter
                    }
                } else {
                    tvEmptyHistory.visibility = View.VISIBLE
                    rcvRides!!.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
                displayMessage(getString(R.string.something_went_wrong))
            }
            customDialog!!.dismiss()
        }, Response.ErrorListener { volleyError ->
            var networkResponse = volleyError.networkResponse
            if (networkResponse != null && networkResponse.data != null) {
                try {
                    // The error body must parse as JSON. Otherwise the outer catch shows the
                    // generic message, even for status codes such as 422 or 503.
                    var obj = JSONObject(String(networkResponse.data))

                    if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                        try {
                            displayMessage(obj.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }
                    } else if (networkResponse.statusCode == 401) {
                    } else if (networkResponse.statusCode == 422) {
                        // trimMessage receives the raw body text; an empty or null result falls
                        // back to the retry message.
                        var json = XuberApplication.trimMessage(String(networkResponse.data ))
                        if(json != "" && json != null) {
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

            customDialog!!.dismiss()
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers.put("X-Requested-With", "XMLHttpRequest")
                // The bearer token is read from shared preferences on each request, so the latest
                // stored access_token is sent.
                headers.put("Authorization", "Bearer " + SharedHelper.getKey(mActivity, "access_token"))
                return headers
            }
        }
        XuberApplication.getInstance()?.addToRequestQueue(earningsRequest)
    }

    /**
     * Holds a reference to the activity's list rather than a copy, which is why the to-date
     * listener can clear it and call notifyDataSetChanged.
     */
    private inner class EarningsAdapter(internal var historyDataList: ArrayList<HistoryData>) : RecyclerView.Adapter<EarningsAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            var itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_history, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            try {
                var historyData = historyDataList!!.get(position)
                holder.tvCreditName.visibility = (View.VISIBLE)
                // totalPay already holds the rounded value, so the row text matches what was
                // summed into the total.
                holder.tvItemHistoryAmt?.text = ("BDT " + historyData.totalPay.toString())
                holder.tvCreditName?.text = historyData.earnBy
                var finishedAt = historyData.finishedAt
                if (holder.tvItemHistoryDateTime != null) {
                    // Each helper re-parses earndate as "yyyy-MM-dd HH:mm:ss". For a time of
                    // 14:05:00, the row ends "at 02:05 PM" in an English locale. An unparseable
                    // date throws ParseException, which the catch below absorbs after the amount
                    // and name are already set.
                    var date = getDate(finishedAt)
                    var month = getMonth(finishedAt)
                    var year = getYear(finishedAt)
                    var time = getTime(finishedAt)
                    var dateTime = date+" "+month+" "+year+" at "+time
                    holder.tvItemHistoryDateTime.text = (dateTime)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return historyDataList!!.size
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvItemHistoryAmt = itemView.findViewById<TextView>(R.id.tvItemHistoryAmt)
            var tvItemHistoryDateTime = itemView.findViewById<TextView>(R.id.tvItemHistoryDateTime)
            var tvCreditName = itemView.findViewById<TextView>(R.id.tvCreditName)
        }
    }


    fun displayMessage(toastString:String?):Unit {
        // Shows a short snackbar on the root layout; the message must be non-null.
        Snackbar.make(rootEarnings!!, toastString!!, Snackbar.LENGTH_SHORT).setAction("Action", null).show()
    }
    /**
     * Parses with the device default locale and zone and returns the abbreviated month name in the
     * default locale.
     */
    private fun getMonth(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date1 = inputFormat.parse(date)
        val myCal = Calendar.getInstance()
        myCal.time = date1
        // Changing the calendar's zone after setting the time leaves the instant unchanged, and
        // the output formatter applies its own default zone.
        myCal.timeZone = TimeZone.getDefault()
        val outputFormat = SimpleDateFormat("MMM")
        return outputFormat.format(myCal.time)
    }

    private fun getDate(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date1 = inputFormat.parse(date)
        val myCal = Calendar.getInstance()
        myCal.time = date1
        myCal.timeZone = TimeZone.getDefault()
        val outputFormat = SimpleDateFormat("dd")
        return outputFormat.format(myCal.time)
    }

    private fun getYear(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date1 = inputFormat.parse(date)
        val myCal = Calendar.getInstance()
        myCal.time = date1
        myCal.timeZone = TimeZone.getDefault()
        val outputFormat = SimpleDateFormat("yyyy")
        return outputFormat.format(myCal.time)
    }

    private fun getTime(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date1 = inputFormat.parse(date)
        val myCal = Calendar.getInstance()
        myCal.time = date1
        myCal.timeZone = TimeZone.getDefault()
        // Uses a 12-hour clock with an AM/PM marker in the device locale.
        val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return outputFormat.format(myCal.time)
    }

    private fun showDialog() {
        // Both buttons dismiss the dialog; the positive button also opens the system Wi-Fi
        // settings.
        val builder = AlertDialog.Builder(mActivity!!)
        builder.setMessage(getString(R.string.connect_to_network))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.connect_to_wifi)) { dialog, id ->
                    alert!!.dismiss()
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                }
                .setNegativeButton(getString(R.string.quit)) { dialog, id -> alert!!.dismiss() }
        // The dialog is built and shown only once; later calls do nothing while alert is non-null,
        // even after it has been dismissed.
        if (alert == null) {
            alert = builder.create()
            alert!!.show()
        }
    }

    override fun getLayoutId() = R.layout.activity_earnings_history
}
