/*
 * Shows a driver's earnings for a chosen day and week, and lets the driver request a payout of the
 * available balance or pay outstanding dues by card. Arrow buttons and date pickers choose a day
 * or week offset; getByDate and getWeek turn that offset into date strings and post them to the
 * earnings report endpoint, and the responses fill the daily, weekly summary and weekly details
 * panels. Only the current week's summary (offset 0) writes dueAmount, amountToPayout and the two
 * ID arrays that the payout and dues buttons later send. A dues payment goes through the
 * SSLCommerz library first, and only its success callback posts the payment to the server; both
 * payment paths then reload today and the current week.
 */
package com.garriza.drivilldriver.Fragment

import android.content.Intent
import android.text.format.DateUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.sslwireless.sslcommerzlibrary.model.initializer.SSLCommerzInitialization
import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel
import com.sslwireless.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener
import com.garriza.app.base.BaseFragment
import com.garriza.drivilldriver.Constants.Constants
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.Utilities.DateConvertor
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.Utilities.Utils
import com.garriza.drivilldriver.activity.EarningsHistory
import com.garriza.drivilldriver.activity.MainActivity
import com.garriza.drivilldriver.activity.PayOutHistory
import com.garriza.drivilldriver.activity.PaymentHistory
import com.garriza.drivilldriver.activity.PromoBonusHistory

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.abs

import kotlinx.android.synthetic.main.fragment_earn_pay.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every earnings request and every payment request in this class is queued from here and updates
 * the synthetic views of fragment_earn_pay from Volley callbacks. The amounts and ID arrays below
 * are therefore shared between the report responses that write them and the click handlers that
 * read them.
 */
class EarnAndPayFragment : BaseFragment() {
    internal var customDialog: CustomDialog? = null
    internal var utils = Utilities()
    internal var helper: ConnectionHelper? = null
    /**
     * Read once in onCreateView and never refreshed. Every later request and click checks this
     * same value, so a connection lost or regained after the screen opens is not noticed until the
     * fragment is created again.
     */
    internal var isInternet: Boolean? = null
    /**
     * Amount of dues the driver owes. It is set only by updateWeekSummery for week offset 0, can
     * be negative, and is read by the dues button, the card payment set-up and payByDriver.
     */
    private var dueAmount = 0.00
    private var totalServiceFeeDue = 0.00
    private var payoutReqAmt = 0.00
    private var dueAmtPay = 0.00
    private var finalAmt = 0.00
    private var totalAvailableBalance = 0.00
    /**
     * Payout amount taken from the current week's "totalPayout". The payout button sends it only
     * when it is at least 10; a negative report value is kept as a negative number, so the button
     * then shows the no-balance toast.
     */
    private var amountToPayout = 0.00

    /**
     * ID lists parsed from the current week's report strings "IdForPayout" and "IdForDues". They
     * stay null until such a report arrives, and each one is sent with its matching payment
     * request only when it is not null.
     */
    private var idForPayout:JSONArray? = null
    private var idForDuePayment:JSONArray? = null

    /**
     * Transaction id made of "DRIV" and the current time in milliseconds. getPaymentSslIntegration
     * creates a new one for each payment attempt, and payByDriver sends the same value to the
     * server.
     */
    private var transId = "DRIV" + Calendar.getInstance().timeInMillis
    private var prodCat = "taxiDriv"

    /**
     * Week offsets shown by the summary arrows and the details arrows, and the day offset shown by
     * the day arrows. Each runs from 0 to 2: 0 is the current period, 1 the one before, and 2
     * means the user picks a period in the date chooser.
     */
    private var previousWeeklyEarning = 0
    private var previousWeeklyEarningDetails = 0
    private var previousDayEarningDetails = 0
    /**
     * These flags record whether the day and weekly panels are expanded. The day and
     * weekly-details arrows do nothing while their panel is collapsed.
     */
    private var isTodayEarningSummeryOpened = true
    private var isWeeklyEarningSummeryOpened = true

    /**
     * Last week range built by getWeek, each value being the converter's date followed by a start
     * or end time of day; whatever getWeek call ran most recently overwrites them.
     */
    private var fromDate = ""
    private var toDate = ""
    /**
     * Shared formatter with two decimal places. updateUI switches it to round up, and that
     * rounding mode stays on the field for any later use.
     */
    var decimalFormat = DecimalFormat("0.00")

    /**
     * Sets up the connection check and the loading dialog, colours the header by theme, starts the
     * first reports and wires every click handler; the reports need the dialog, so it must be
     * created before them.
     */
    override fun onCreateView() {
        headerTitle.text=getString(R.string.earn_pay)

        // internet connection
        helper = ConnectionHelper(activity)
        // Both non-null assertions here and in the request methods depend on this assignment and
        // the dialog creation running before any request is sent.
        isInternet = helper!!.isConnectingToInternet()
        // custom dialog
        customDialog = CustomDialog(context)
        // The loading dialog cannot be cancelled, so it stays until a response or error listener
        // dismisses it.
        customDialog!!.setCancelable(false)

        // The saved boolean "is_dark_theme" chooses between two header colours.
        if (SharedHelper.getBoolKey(mActivity, "is_dark_theme")){
            headerLayout.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.theme))
        }else{
            headerLayout.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.colorPrimary))
        }

        // Leaving the screen restores the main activity's first side tab and its online/offline
        // state, pops this fragment and resets AppConstants.POS to 0, mirroring what onDetach
        // does.
        imgBackIcon.setOnClickListener {
            (activity as MainActivity).updateSideTabs(0)
            activity!!.supportFragmentManager.popBackStack()
            (activity as MainActivity).updateOnlineOffline()
            AppConstants.POS = 0
        }

        // Initial load: today's report, plus the current week with access 2, which fills both the
        // weekly summary and the weekly details from one response.
        if (isInternet!!) {
            getByDate(0)
            getWeek(0, 2)
        } else {
            displayMessage(getString(R.string.err_internet_conn))
        }

        // Toggling a panel only changes visibility and the arrow icon; the data already shown is
        // kept and no request is sent.
        ll_open_close_todays_earnings_details.setOnClickListener {
            if (isTodayEarningSummeryOpened) {
                ll_total_earnings_details.visibility = View.GONE
                isTodayEarningSummeryOpened = false
                iv_open_close_todays_earnings_details.setImageResource(R.drawable.ic_double_down_arrow)
            } else {
                ll_total_earnings_details.visibility = View.VISIBLE
                isTodayEarningSummeryOpened = true
                iv_open_close_todays_earnings_details.setImageResource(R.drawable.ic_double_up_arrow)
            }
        }

        // Collapsing also hides the weekly details chooser, but expanding shows only the details
        // list, so the chooser stays hidden until a details arrow reaches offset 2.
        ll_open_close_weekly_earnings.setOnClickListener {
            if (isWeeklyEarningSummeryOpened) {
                ll_weekly_earning_details.visibility = View.GONE
                ll_weekly_chooser_details.visibility = View.GONE
                isWeeklyEarningSummeryOpened = false
                iv_open_close_weekly_earnings.setImageResource(R.drawable.ic_double_down_arrow)
            } else {
                ll_weekly_earning_details.visibility = View.VISIBLE
                isWeeklyEarningSummeryOpened = true
                iv_open_close_weekly_earnings.setImageResource(R.drawable.ic_double_up_arrow)
            }
        }

        // Steps the summary one week further back, up to offset 2. Offset 1 shows the paid-out
        // balance instead of the payout button; offset 2 hides the totals, shows the date chooser
        // and disables this arrow. Each step requests that week with access 0, so only the summary
        // views change.
        iv_previous_weekly_earning.setOnClickListener {
            if (previousWeeklyEarning < 2) {
                previousWeeklyEarning++
                if (previousWeeklyEarning == 0) {
                    tv_title_weekly_earnings.text = context!!.resources.getString(R.string.text_weekly_total_earnings)
                    tv_available_balance.visibility = View.VISIBLE
                    ll_paid_balance.visibility = View.GONE
                    ll_weekly_chooser.visibility = View.GONE
                    ll_weekly_total_earning_layout.visibility = View.VISIBLE
                    iv_previous_weekly_earning.isEnabled = true
                    iv_next_weekly_earning.isEnabled = false
                    getWeek(previousWeeklyEarning, 0)
                } else if(previousWeeklyEarning == 1){
                    tv_title_weekly_earnings.text = context!!.resources.getString(R.string.text_last_week_earning)
                    tv_available_balance.visibility = View.GONE
                    ll_paid_balance.visibility = View.VISIBLE
                    ll_weekly_chooser.visibility = View.GONE
                    ll_weekly_total_earning_layout.visibility = View.VISIBLE
                    iv_previous_weekly_earning.isEnabled = true
                    iv_next_weekly_earning.isEnabled = true
                    getWeek(previousWeeklyEarning, 0)
                } else if(previousWeeklyEarning == 2){
                    ll_weekly_chooser.visibility = View.VISIBLE
                    tv_title_weekly_earnings.text = context!!.resources.getString(R.string.text_select_week)
                    ll_weekly_total_earning_layout.visibility = View.GONE
                    iv_previous_weekly_earning.isEnabled = false
                    iv_next_weekly_earning.isEnabled = true
                    getWeek(previousWeeklyEarning, 0)
                }
            }
        }

        // Steps the summary one week forward, down to offset 0, where the payout button returns
        // and the next arrow is disabled, since no later week exists.
        iv_next_weekly_earning.setOnClickListener {
            if (previousWeeklyEarning > 0) {
                previousWeeklyEarning--
                if (previousWeeklyEarning == 0) {
                    tv_title_weekly_earnings.text = context!!.resources.getString(R.string.text_weekly_total_earnings)
                    tv_available_balance.visibility = View.VISIBLE
                    ll_paid_balance.visibility = View.GONE
                    ll_weekly_chooser.visibility = View.GONE
                    ll_weekly_total_earning_layout.visibility = View.VISIBLE
                    iv_next_weekly_earning.isEnabled = false
                    iv_previous_weekly_earning.isEnabled = true
                    getWeek(previousWeeklyEarning, 0)
                } else if(previousWeeklyEarning == 1){
                    tv_title_weekly_earnings.text = context!!.resources.getString(R.string.text_last_week_earning)
                    tv_available_balance.visibility = View.GONE
                    ll_paid_balance.visibility = View.VISIBLE
                    ll_weekly_chooser.visibility = View.GONE
                    ll_weekly_total_earning_layout.visibility = View.VISIBLE
                    iv_next_weekly_earning.isEnabled = true
                    iv_previous_weekly_earning.isEnabled = true
                    getWeek(previousWeeklyEarning, 0)
                }  else if(previousWeeklyEarning == 2){
                    ll_weekly_chooser.visibility = View.VISIBLE
                    tv_title_weekly_earnings.text = context!!.resources.getString(R.string.text_select_week)
                    ll_weekly_total_earning_layout.visibility = View.GONE
                    iv_next_weekly_earning.isEnabled = true
                    getWeek(previousWeeklyEarning, 0)
                }
            }
        }
        // Chooser fields open the picker with access 0 for the summary and 1 for the details; the
        // access type decides both the allowed dates and which panel the chosen week fills.
        ll_from_weekly_chooser.setOnClickListener { openCalender(0) }
        ll_to_weekly_chooser.setOnClickListener { openCalender(0) }

        ll_from_weekly_chooser_details.setOnClickListener { openCalender(1) }
        ll_to_weekly_chooser_details.setOnClickListener { openCalender(1) }

        // Works like the summary arrows but calls getWeek with access 1, so only the weekly
        // details views change; it does nothing while the weekly panel is collapsed.
        iv_previous_weekly_earning_details.setOnClickListener {
            if (isWeeklyEarningSummeryOpened && previousWeeklyEarningDetails < 2) {
                previousWeeklyEarningDetails++
                if (previousWeeklyEarningDetails == 0) {
                    tv_title_weekly_earnings_details.text = context!!.resources.getString(R.string.text_weekly_total_earnings)
                    ll_weekly_earning_details.visibility = View.VISIBLE
                    iv_previous_weekly_earning_details.isEnabled = true
                    iv_next_weekly_earning_details.isEnabled = false
                    iv_open_close_weekly_earnings.setImageResource(R.drawable.ic_double_up_arrow)
                    getWeek(previousWeeklyEarningDetails, 1)
                } else if(previousWeeklyEarningDetails == 1){
                    tv_title_weekly_earnings_details.text = context!!.resources.getString(R.string.text_last_week_earning)
                    ll_weekly_earning_details.visibility = View.VISIBLE
                    iv_previous_weekly_earning_details.isEnabled = true
                    iv_next_weekly_earning_details.isEnabled = true
                    iv_open_close_weekly_earnings.setImageResource(R.drawable.ic_double_up_arrow)
                    getWeek(previousWeeklyEarningDetails, 1)
                } else if(previousWeeklyEarningDetails == 2){
                    tv_title_weekly_earnings_details.text = context!!.resources.getString(R.string.text_select_week)
                    ll_weekly_earning_details.visibility = View.GONE
                    ll_weekly_chooser_details.visibility = View.VISIBLE
                    iv_previous_weekly_earning_details.isEnabled = false
                    iv_next_weekly_earning_details.isEnabled = true
                    iv_open_close_weekly_earnings.setImageResource(R.drawable.ic_double_up_arrow)
                    getWeek(previousWeeklyEarningDetails, 1)
                }
            }
        }

        iv_next_weekly_earning_details.setOnClickListener {
            if (isWeeklyEarningSummeryOpened && previousWeeklyEarningDetails > 0) {
                previousWeeklyEarningDetails--
                if (previousWeeklyEarningDetails == 0) {
                    tv_title_weekly_earnings_details.text = context!!.resources.getString(R.string.text_weekly_total_earnings)
                    ll_weekly_earning_details.visibility = View.VISIBLE
                    ll_weekly_chooser_details.visibility = View.GONE
                    iv_previous_weekly_earning_details.isEnabled = true
                    iv_next_weekly_earning_details.isEnabled = false
                    getWeek(previousWeeklyEarningDetails, 1)
                } else if(previousWeeklyEarningDetails == 1){
                    tv_title_weekly_earnings_details.text = context!!.resources.getString(R.string.text_last_week_earning)
                    ll_weekly_earning_details.visibility = View.VISIBLE
                    ll_weekly_chooser_details.visibility = View.GONE
                    iv_previous_weekly_earning_details.isEnabled = true
                    iv_next_weekly_earning_details.isEnabled = true
                    getWeek(previousWeeklyEarningDetails, 1)
                }  else if(previousWeeklyEarningDetails == 2){
                    tv_title_weekly_earnings_details.text = context!!.resources.getString(R.string.text_select_week)
                    ll_weekly_earning_details.visibility = View.GONE
                    ll_weekly_chooser_details.visibility = View.VISIBLE
                    iv_previous_weekly_earning_details.isEnabled = false
                    iv_next_weekly_earning_details.isEnabled = true
                    getWeek(previousWeeklyEarningDetails, 1)
                }
            }
        }

        ll_from_weekly_chooser.setOnClickListener { openCalender(0) }
        ll_to_weekly_chooser.setOnClickListener { openCalender(0) }

        // Day offsets 0 and 1 show today and yesterday; offset 2 hides the totals and shows a date
        // label that opens the day picker. getByDate fills that label only for offsets above 1.
        iv_previous_todays_earning_details.setOnClickListener {
            if (isTodayEarningSummeryOpened && previousDayEarningDetails < 2) {
                previousDayEarningDetails++
                if (previousDayEarningDetails == 0) {
                    tv_titile_todays_earning.text = context!!.resources.getString(R.string.text_today_earning_report)
                    ll_total_earnings_details.visibility = View.VISIBLE
                    tv_date_todays_earning.visibility = View.GONE
                    iv_previous_todays_earning_details.isEnabled = true
                    iv_next_todays_earning_details.isEnabled = false
                    iv_open_close_todays_earnings_details.setImageResource(R.drawable.ic_double_up_arrow)
                    getByDate(0)
                } else if(previousDayEarningDetails == 1){
                    tv_titile_todays_earning.text = context!!.resources.getString(R.string.text_yesterday_earning)
                    ll_total_earnings_details.visibility = View.VISIBLE
                    tv_date_todays_earning.visibility = View.GONE
                    iv_previous_todays_earning_details.isEnabled = true
                    iv_next_todays_earning_details.isEnabled = true
                    iv_open_close_todays_earnings_details.setImageResource(R.drawable.ic_double_up_arrow)
                    getByDate(previousDayEarningDetails)
                } else if(previousDayEarningDetails == 2){
                    tv_titile_todays_earning.text = context!!.resources.getString(R.string.text_select_day)
                    ll_total_earnings_details.visibility = View.GONE
                    tv_date_todays_earning.visibility = View.VISIBLE
                    iv_previous_todays_earning_details.isEnabled = false
                    iv_next_todays_earning_details.isEnabled = true
                    iv_open_close_todays_earnings_details.setImageResource(R.drawable.ic_double_up_arrow)
                    getByDate(previousDayEarningDetails)
                }
            }
        }

        iv_next_todays_earning_details.setOnClickListener {
            if (isTodayEarningSummeryOpened && previousDayEarningDetails > 0) {
                previousDayEarningDetails--
                if (previousDayEarningDetails == 0) {
                    tv_titile_todays_earning.text = context!!.resources.getString(R.string.text_today_earning_report)
                    ll_total_earnings_details.visibility = View.VISIBLE
                    tv_date_todays_earning.visibility = View.GONE
                    iv_previous_todays_earning_details.isEnabled = true
                    iv_next_todays_earning_details.isEnabled = false
                    iv_open_close_todays_earnings_details.setImageResource(R.drawable.ic_double_up_arrow)
                    getByDate(0)
                } else if(previousDayEarningDetails == 1){
                    tv_titile_todays_earning.text = context!!.resources.getString(R.string.text_yesterday_earning)
                    ll_total_earnings_details.visibility = View.VISIBLE
                    tv_date_todays_earning.visibility = View.GONE
                    iv_previous_todays_earning_details.isEnabled = true
                    iv_next_todays_earning_details.isEnabled = true
                    iv_open_close_todays_earnings_details.setImageResource(R.drawable.ic_double_up_arrow)
                    getByDate(previousDayEarningDetails)
                }  else if(previousDayEarningDetails == 2){
                    tv_titile_todays_earning.text = context!!.resources.getString(R.string.text_select_day)
                    ll_total_earnings_details.visibility = View.GONE
                    tv_date_todays_earning.visibility = View.VISIBLE
                    iv_previous_todays_earning_details.isEnabled = false
                    iv_next_todays_earning_details.isEnabled = true
                    iv_open_close_todays_earnings_details.setImageResource(R.drawable.ic_double_up_arrow)
                    getByDate(previousDayEarningDetails)
                }
            }
        }

        // The payout request is sent only when amountToPayout is positive and at least 10. For
        // example, 8.50 shows the minimum amount toast, 0 or a negative amount shows the
        // no-balance toast, and 25 calls sendPayoutReq.
        tv_available_balance.setOnClickListener{
            Log.d("DUE -", "$dueAmount --- $finalAmt --- $totalAvailableBalance --- $amountToPayout")
                if (amountToPayout > 0) {
                    if (amountToPayout >= 10) {
                        sendPayoutReq()
                    } else {
                        if (mActivity != null) {
                            mActivity!!.showToast(context!!.resources.getString(R.string.msg_minimum_transection_should_be_10_taka), mActivity!!)
                        }
                    }
                }else{
                    if (mActivity != null) {
                        mActivity!!.showToast(getString(R.string.msg_no_available_blns_to_req), mActivity!!)
                    }
                }
        }

        // Same thresholds applied to dueAmount: at least 10 opens the card payment, a smaller
        // positive amount shows the minimum toast, and zero or less shows the nothing-due toast.
        tv_dues_payment.setOnClickListener {
            Log.d("DUE -", "$dueAmount --- $finalAmt --- $totalAvailableBalance --- $amountToPayout")
                if (dueAmount > 0) {
                    if (dueAmount >= 10) {
                        getPaymentSslIntegration()
                    } else {
                        if (mActivity != null) {
                            mActivity!!.showToast(context!!.resources.getString(R.string.msg_minimum_transection_should_be_10_taka), mActivity!!)
                        }
                    }
                }else{
                    if (mActivity != null) {
                        mActivity!!.showToast(getString(R.string.no_fee_due_to_pay), mActivity!!)
                    }
                }
        }

        // Each history button opens its own activity and clears Constants.IS_CALL_ON_RESUME;
        // onDetach sets it back to true.
        tvEarningHistory.setOnClickListener {
            val intent = Intent(mActivity, EarningsHistory::class.java)
            startActivity(intent)
            Constants.IS_CALL_ON_RESUME = false
        }
        tvPromoBonusHistory.setOnClickListener {
            val intent = Intent(mActivity, PromoBonusHistory::class.java)
            startActivity(intent)
            Constants.IS_CALL_ON_RESUME = false
        }

        tv_payout_history.setOnClickListener {
            val intent = Intent(mActivity, PayOutHistory::class.java)
            startActivity(intent)
            Constants.IS_CALL_ON_RESUME = false
        }

        tv_due_payout_history.setOnClickListener {
            val intent = Intent(mActivity, PaymentHistory::class.java)
            startActivity(intent)
            Constants.IS_CALL_ON_RESUME = false
        }

        // The day label opens the picker with access 2, so the chosen day goes to getByDate rather
        // than getWeek.
        tv_date_todays_earning.setOnClickListener{ openCalender(2) }
    }

    /**
     * index is how many days before today to report; 0 or a negative value means today. For
     * example, index 3 moves the calendar back three days and sends that date to the daily report.
     */
    private fun getByDate(index: Int){
        val date = Calendar.getInstance()
        if (index > 0){
            date.add(Calendar.DATE, -1 * index)
        }
        // The server receives the date as year-month-day. The label further down uses
        // day-month-year and is written only for chooser offsets above 1, since offsets 0 and 1
        // have fixed titles.
        val formatter = SimpleDateFormat(
                "yyyy-MM-dd")
        val dateParam = formatter.format(date.time)
        getDailyBaseData(dateParam)

        if (index > 1){
            tv_date_todays_earning.text = SimpleDateFormat("dd-MM-yyyy").format(date.time)
        }
    }

    /**
     * Builds the Sunday-to-Saturday range weekIndex weeks back and requests it. access selects the
     * views to update: 0 for the summary, 1 for the details, anything else for both. For example,
     * on a Wednesday with weekIndex 1, the calendar goes back 7 days, then to that week's Sunday,
     * and the end date is that Sunday plus 6 days, the Saturday.
     */
    private fun getWeek(weekIndex: Int, access: Int){
        var cal=Calendar.getInstance()
        var calToDate=Calendar.getInstance()

        // calToDate is moved back too, but it is only logged before being overwritten from cal
        // further down.
        if (weekIndex > 0 ){
            cal.add(Calendar.DATE, -7 * weekIndex)
            calToDate.add(Calendar.DATE, -7 * weekIndex)
        }
        var sdf= SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        Log.d("FROM-",""+sdf.format(cal.time))
        // week starts on Sunday; step back a week if that Sunday lies in the future
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY

        if (cal.time > (Calendar.getInstance()).time){
            cal.add(Calendar.DATE, -7)
        }

        cal[Calendar.DAY_OF_WEEK]
        Log.d("FROM-",""+sdf.format(cal.time))
        // Calendar months start at 0, so 1 is added and single digits are zero-padded; March (2)
        // becomes "03". Days get the same padding, giving a "MM dd yyyy" string for the converter.
        val monthNumber =
                cal[Calendar.MONTH] + 1
        var month: String
        month = if (monthNumber < 10) {
            "0$monthNumber"
        } else {
            "$monthNumber"
        }
        val year =
                cal[Calendar.YEAR].toString()+""
        val dayNumber =
                cal[Calendar.DATE]
        var day: String
        day = if (dayNumber < 10) {
            "0$dayNumber"
        } else {
            "$dayNumber"

        }

        // The converted start date gets the time " 00:00:15", and the end date later gets "
        // 23:59:59", so the range covers the whole Saturday.
        val fromDateTime = "$month $day $year"
        fromDate = DateConvertor.changeDateFormatRecieved(fromDateTime) + " 00:00:15"
        Log.d("TO-",""+sdf.format(calToDate.time))
        // The end date is always derived from the computed Sunday, so the range is exactly seven
        // days, even after the step back for a future Sunday.
        calToDate.time = cal.time
        calToDate.add(Calendar.DATE, 6)
        Log.d("TO-",""+SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calToDate.time))
        val monthNumberTo =
                calToDate[Calendar.MONTH] + 1
        var monthTo: String
        monthTo = if (monthNumberTo < 10) {
            "0$monthNumberTo"
        } else {
            "$monthNumberTo"
        }
        val yearTo =
                calToDate[Calendar.YEAR].toString()+""
        val dayNumberTo =
                calToDate[Calendar.DATE]
        var dayTo: String
        dayTo = if (dayNumberTo < 10) {
            "0$dayNumberTo"
        } else {
            "$dayNumberTo"
        }
        val toDateTime = "$monthTo $dayTo $yearTo"

        toDate = DateConvertor.changeDateFormatRecieved(toDateTime) + " 23:59:59"

        // The request is queued before the chooser labels are set, and the labels do not depend on
        // its result.
        getWeeklyBaseData(fromDate, toDate, access, weekIndex)

        // Chooser labels are filled only for offsets above 1. The details labels are always
        // written, and the summary labels only when access is 0; access 2 from the initial load
        // never reaches here because it uses offset 0.
        if (weekIndex > 1){
            ll_from_weekly_chooser_details.text = SimpleDateFormat("dd-MM-yyyy").format(cal.time)
            ll_to_weekly_chooser_details.text = SimpleDateFormat("dd-MM-yyyy").format(calToDate.time)
            if (access == 0){
                ll_from_weekly_chooser.text = SimpleDateFormat("dd-MM-yyyy").format(cal.time)
                ll_to_weekly_chooser.text = SimpleDateFormat("dd-MM-yyyy").format(calToDate.time)
            }
        }
    }

    /**
     * Posts a "Daily" report request for one date and sends the response to updateDailyData.
     * Without a connection it shows a network message and sends nothing.
     */
    private fun getDailyBaseData(date: String) {
        if (isInternet!!) {
            customDialog!!.show()
            val params = JSONObject()
            params.put("report_type", "Daily")
            params.put("date", date)

            Log.d("FROM TO TODAY", "$params")

            // The loading dialog is dismissed in both listeners. Exceptions thrown while filling
            // the views are only printed, so a malformed response leaves the earlier values on
            // screen.
            val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST,
                "https://203.0.113.10/api/provider/earnings_report", params,
                Response.Listener { response ->
                    Log.e("GetProfile", response.toString())
                    customDialog!!.dismiss()
                    try {
                        updateDailyData(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
                    customDialog!!.dismiss()
                    error.printStackTrace()
                    displayMessage(ErrorHandler.getMessage(error.cause ?: error, context!!))
                }) { override fun getHeaders() = authHeaders() }

            // The request goes to the application's shared Volley queue; when
            // XuberApplication.instance is null, the request is dropped and the dialog shown above
            // stays open.
            XuberApplication.instance?.addToRequestQueue(jsonObjectRequest)

        } else {
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * Fills today's panel only when the body's "code" is 200; any other code leaves the views
     * unchanged.
     */
    private fun updateDailyData(response: JSONObject) {
        if (response.optInt("code") == 200) {
            val responseData = response.optJSONObject("data")

            tv_total_digital_completed_ride_today.text = "${responseData.optInt("totalDigitalCompletedRide")} Ride"
            tv_total_cancelled_ride_today.text = "${responseData.optInt("totalCancelledRides")} Ride"

            // totalHoursWorking is expected as "hours:minutes"; "5:30" is shown as "5 hours 30
            // mins", and an empty value as zero.
            if (responseData.optString("totalHoursWorking") != null && !responseData.optString("totalHoursWorking").isNullOrEmpty()){
                val time = responseData.optString("totalHoursWorking").split(":")
                tv_total_working_hours_ride_today.text = "${time[0]} hours ${time[1]} mins"
            }else{
                tv_total_working_hours_ride_today.text = "0 hours 0 mins"
            }

            tv_total_cash_completed_ride.text = "${responseData.optString("totalCashCompletedRides")} Ride"
            tv_digital_earnings_today.text = "৳ ${responseData.optString("digitalEarnings")}"
            tv_cash_earnings_today.text = "৳ ${responseData.optString("cashEarnings")}"
            tv_bonus_from_drivill_today.text = "৳ ${responseData.optString("bonusFromDrivel")}"
            tv_subtotal_earnings_today.text = "৳ ${responseData.optString("Subtotal")}"
            tv_door_meals_commissions_today.text = "৳ ${responseData.optString("drivillCommission")}"
            tv_my_total_earnings_today.text = "৳ ${responseData.optString("myTotalEarnings")}"
            tv_cash_payment_received_today.text = "৳ ${responseData.optString("cashPaymentReceived")}"
            tv_total_available_payout_today.text = "৳ ${responseData.optString("totalPayout")}"

            // optDouble gives NaN for a missing field, and NaN > 0 is false, so a missing deposit
            // shows the payout row rather than the deposit-due row.
            val pendingDeposit = responseData.optDouble("pendingDeposit")
            tv_total_deposits_today_today.text = "৳ $pendingDeposit"

            if (pendingDeposit > 0){
                ll_total_deposit_due_today.visibility = View.VISIBLE
                ll_total_available_payout.visibility = View.GONE
            }else{
                ll_total_deposit_due_today.visibility = View.GONE
                ll_total_available_payout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills the weekly summary card for any week. Only weekIndex 0 updates the dues label, the
     * payout button text and the shared amounts and ID arrays, so browsing older weeks never
     * changes what the payment buttons send.
     */
    private fun updateWeekSummery(response: JSONObject, weekIndex: Int) {
        if (response.optInt("code") == 200) {

            // optString returns an empty string for a missing key, so the isNotEmpty checks keep
            // the previous arrays when the server omits the IDs.
            val IdForPayoutStr = response.optJSONObject("data").optString("IdForPayout")
            val IdForDuesStr = response.optJSONObject("data").optString("IdForDues")
            if (weekIndex == 0 && IdForPayoutStr != null && IdForPayoutStr.isNotEmpty()) {
                idForPayout = JSONArray(IdForPayoutStr)
            }
            if (weekIndex == 0 && IdForDuesStr != null && IdForDuesStr.isNotEmpty()) {
                idForDuePayment = JSONArray(IdForDuesStr)
            }
            Log.d("payout", ""+idForPayout)
            Log.d("due", ""+idForDuePayment)

            val responseData = response.optJSONObject("data")
            val totalEarningThisWeek = responseData.optDouble("myTotalEarnings")

            // A minus sign is removed and the amount negated, so "-25.50" becomes 25.5 × -1 =
            // -25.5; without a minus the field is read as a double. Either way dueAmount holds the
            // signed amount.
            val calPending = responseData.optString("pendingDeposit")
            if (weekIndex == 0 && calPending.contains("-")){
                dueAmount = calPending.replace("-","").toDouble() * -1
            }else if (weekIndex == 0){
                dueAmount = responseData.optDouble("pendingDeposit")
            }

            // The dues label is formatted to two decimals with String.format, which uses the
            // default locale's decimal separator.
            if (weekIndex == 0) tv_amount_current_dues.text = "৳ ${String.format("%.2f", dueAmount)}"

            // The ride count is the sum of digital and cash completed rides; cancelled rides are
            // not counted.
            val totalRides = responseData.optInt("totalDigitalCompletedRide") + responseData.optInt("totalCashCompletedRides")
            var totalTimeHour = "0"
            var totalTimeMin = "0"
            if (responseData.optString("totalHoursWorking") != null && !responseData.optString("totalHoursWorking").isNullOrEmpty()){
                val time = responseData.optString("totalHoursWorking").split(":")
                totalTimeHour = time[0]
                totalTimeMin = time[1]
            }

            tv_amount_weekly.text = "৳ $totalEarningThisWeek"
            tv_paid_balance.text = "৳ ${responseData.optString("balancePaidOut")}"

            tv_weekly_total_summery.text = "$totalRides rides in $totalTimeHour hours $totalTimeMin min "

            // A negative total payout is stored as a negative amountToPayout and the button reads
            // 0. Otherwise the server's string is shown as it is and its double value is stored
            // for sendPayoutReq.
            val calTotal = responseData.optString("totalPayout")
            if (weekIndex == 0 && calTotal.contains("-")){
                amountToPayout = calTotal.replace("-","").toDouble() * -1
                tv_available_balance.text = "${getString(R.string.text_available_payout)} ৳ 0"
            }else if (weekIndex == 0){
                amountToPayout = responseData.optDouble("totalPayout")
                tv_available_balance.text = "${getString(R.string.text_available_payout)} ৳ ${responseData.optString("totalPayout")}"
            }
        }
    }

    /**
     * Fills the weekly details panel from the same report fields as updateDailyData, using the
     * weekly view set; it changes no shared amounts.
     */
    private fun updateWeeklyData(response: JSONObject) {
        if (response.optInt("code") == 200) {
            val responseData = response.optJSONObject("data")

            tv_total_digital_completed_ride_week.text = "${responseData.optInt("totalDigitalCompletedRide")} Ride"
            tv_total_cancelled_ride_week.text = "${responseData.optInt("totalCancelledRides")} Ride"

            if (responseData.optString("totalHoursWorking") != null && !responseData.optString("totalHoursWorking").isNullOrEmpty()){
                val time = responseData.optString("totalHoursWorking").split(":")
                tv_total_working_hours_ride_week.text = "${time[0]} hours ${time[1]} mins"
            }else{
                tv_total_working_hours_ride_week.text = "0 hours 0 mins"
            }

            tv_total_cash_completed_ride_week.text = "${responseData.optString("totalCashCompletedRides")} Ride"
            tv_digital_earnings_week.text = "৳ ${responseData.optString("digitalEarnings")}"
            tv_cash_earnings_week.text = "৳ ${responseData.optString("cashEarnings")}"
            tv_bonus_from_drivill_week.text = "৳ ${responseData.optString("bonusFromDrivel")}"
            tv_subtotal_earnings_week.text = "৳ ${responseData.optString("Subtotal")}"
            tv_door_meals_commissions_week.text = "৳ ${responseData.optString("drivillCommission")}"
            tv_my_total_earnings_week.text = "৳ ${responseData.optString("myTotalEarnings")}"
            tv_cash_payment_received_weekly.text = "৳ ${responseData.optString("cashPaymentReceived")}"
            tv_total_payout_weekly.text = "৳ ${responseData.optString("totalPayout")}"

            val pendingDeposit = responseData.optDouble("pendingDeposit")

            tv_total_deposits_today_week.text = "৳ $pendingDeposit"

            if (pendingDeposit > 0){
                ll_total_deposit_due_weekly.visibility = View.VISIBLE
                ll_total_payout_weekly.visibility = View.GONE
            }else{
                ll_total_deposit_due_weekly.visibility = View.GONE
                ll_total_payout_weekly.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Posts a "weekly" report request for the given start and end strings. access routes the
     * response: 0 to the summary, 1 to the details, any other value to both in that order, sharing
     * one request.
     */
    private fun getWeeklyBaseData(from: String, to: String, access: Int, weekIndex: Int) {

        if (isInternet!!) {
            customDialog!!.show()
            val params = JSONObject()
            //report_type,from_date,to_date

            params.put("report_type", "weekly")
            params.put("from_date", from)
            params.put("to_date", to)
            Log.d("FROM TO WEEK", "$params")

            val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST,
                "https://203.0.113.10/api/provider/earnings_report", params,
                Response.Listener { response ->
                    Log.e("GetProfile", response.toString())
                    customDialog!!.dismiss()
                    try {
                        // weekIndex is captured by the listener, so the response is applied to the
                        // offset it was requested for even if the arrows have moved on since.
                        if (access == 0){
                            updateWeekSummery(response, weekIndex)
                        }else if (access == 1){
                            updateWeeklyData(response)
                        }else{
                            updateWeekSummery(response, weekIndex)
                            updateWeeklyData(response)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
                    customDialog!!.dismiss()
                    error.printStackTrace()
                    displayMessage(ErrorHandler.getMessage(error.cause ?: error, context!!))
                }) { override fun getHeaders() = authHeaders() }

            XuberApplication.instance?.addToRequestQueue(jsonObjectRequest)

        } else {
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * Sends a GET to the earn_pay endpoint with no auth headers and only dismisses the dialog on
     * success; the response body is logged and not applied to any view.
     */
    private fun getEarnPayData() {
        if (isInternet!!) {
            customDialog!!.show()

            val params = JSONObject()

            val jsonObjectRequest = object : JsonObjectRequest(Request.Method.GET,
                    "https://203.0.113.10/api/provider/earn_pay", params,
                    Response.Listener { response ->
                        Log.e("GetProfile", response.toString())
                        customDialog!!.dismiss()

                    }, Response.ErrorListener { error ->
                customDialog!!.dismiss()
                error.printStackTrace()
                displayMessage(ErrorHandler.getMessage(error, context!!))
            }) {}

            XuberApplication.instance?.addToRequestQueue(jsonObjectRequest)

        } else {
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * Fills the weekly card from an earn_pay style body: ride count with "Ride" or "Rides", then
     * service fee due against payout. The week start and end values go through Utilities.getMonth
     * and getDate, but their results are not used.
     */
    private fun updateUI(serverResp: JSONObject){
        if (serverResp.optInt("code") == 200) {
            val jsonApiObject = serverResp.optJSONObject("data")
            var rideCount = jsonApiObject.optString("total_rides")
            var rideTxt: String? = null
            rideTxt = if (rideCount == "0" || rideCount == "1"){
                "Ride,"
            } else{
                "Rides,"
            }
            rideCount += " $rideTxt ${jsonApiObject.optString("totalhours")}"
            tv_weekly_total_summery.setText(rideCount)

            val optStart = jsonApiObject.optString("weekstart")
            val optEnd = jsonApiObject.optString("weekend")
            Utilities.getMonth(optStart)
            Utilities.getDate(optStart)
            Utilities.getMonth(optEnd)
            Utilities.getDate(optEnd)

            // UP rounds away from zero at the second decimal, so 12.341 is formatted as "12.35",
            // and the same mode applies to each amount formatted here.
            decimalFormat.roundingMode = RoundingMode.UP

            val amtEarned = jsonApiObject.optDouble("total_amt")
            tv_amount_weekly.text = "৳"+ decimalFormat.format(amtEarned)
            tv_amount_current_dues.text = "৳" + decimalFormat.format(jsonApiObject.optDouble("service_fee_due"))
            totalServiceFeeDue = decimalFormat.format(jsonApiObject.optDouble("service_fee_due")).toDouble()
            payoutReqAmt = jsonApiObject.optDouble("payout")
            payoutReqAmt = decimalFormat.format(payoutReqAmt).toDouble()
            // The difference is taken from the raw service fee and the already rounded payout. For
            // example, a fee of 150 and a payout of 100 give 50, so the available balance shows 0;
            // a fee of 120 and a payout of 150 give -30, so the balance becomes 30.
            dueAmtPay = jsonApiObject.optDouble("service_fee_due") - payoutReqAmt
            if (dueAmtPay > 0) {
                finalAmt = dueAmtPay
                finalAmt = decimalFormat.format(finalAmt).toDouble()
                tv_available_balance.text = "${getString(R.string.text_available_payout)} ৳0.0"
                totalAvailableBalance = 0.00
            } else {
                finalAmt = abs(-dueAmtPay)
                finalAmt = decimalFormat.format(finalAmt).toDouble()
                tv_available_balance.text = "${getString(R.string.text_available_payout)} ৳$finalAmt"
                totalAvailableBalance = finalAmt
            }
        } else {
            Utils.showToast(activity!!, serverResp.optString("message"))
        }
    }

    /**
     * Shows the text in a short Snackbar on the fragment's view; both the text and the view must
     * be non-null, or the assertions throw.
     */
    fun displayMessage(toastString: String?) {
        utils.print("displayMessage", "" + toastString!!)
        Snackbar.make(view!!, toastString, Snackbar.LENGTH_SHORT).setAction("Action", null).show()
    }

    /**
     * Opens a date picker starting today. accessType 2 sends the picked day to getByDate; 0 and 1
     * turn it into a week offset for getWeek with that access. The same value also picks which
     * panel is made visible, since the list below is indexed by it.
     */
    fun openCalender(accessType: Int){

        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val dialog: android.app.DatePickerDialog? = activity?.let {
            android.app.DatePickerDialog(it, android.app.DatePickerDialog.OnDateSetListener { _, pickedYear, pickedMonth, pickedDay ->
                val picked = Calendar.getInstance().apply { set(pickedYear, pickedMonth, pickedDay) }
                // Days before today, rounded so that daylight-saving shifts do not lose a day. The
                // week offset then aligns both dates to the start of their weeks; for example, on
                // a Wednesday (day 4), picking the Saturday 11 days back gives (11 + 7 - 4) / 7 =
                // 2.
                val daysBefore = Math.round((calendar.timeInMillis - picked.timeInMillis).toDouble() / DateUtils.DAY_IN_MILLIS).toInt()
                if (accessType == 2) getByDate(daysBefore)
                else getWeek((daysBefore + picked[Calendar.DAY_OF_WEEK] - calendar[Calendar.DAY_OF_WEEK]) / 7, accessType)
                // Index 0 is the summary totals, 1 the weekly details and 2 the day totals; the
                // chooser hid these, so the chosen period's data becomes visible again.
                listOf(ll_weekly_total_earning_layout, ll_weekly_earning_details, ll_total_earnings_details)[accessType].visibility = View.VISIBLE
            }, year, month, day)
        }
        // the chooser is for the days and weeks before those the arrows show
        dialog?.datePicker?.maxDate = calendar.timeInMillis - DateUtils.DAY_IN_MILLIS * (if (accessType == 2) 2 else 7 + calendar[Calendar.DAY_OF_WEEK])

        dialog?.show()
    }

    /**
     * Starts a card payment of the full dueAmount in BDT through the SSLCommerz library with a new
     * transaction id. Only the success callback with a non-null model goes on to payByDriver, so a
     * failed or invalid transaction records nothing on the server.
     */
    private fun getPaymentSslIntegration() {
        transId = "DRIV" + Calendar.getInstance().timeInMillis
        val payment = SSLCommerzInitialization("YOUR_STORE_ID", "YOUR_STORE_PASSWORD", dueAmount,
                "BDT", transId, prodCat, "LIVE")

        Utilities().print("MainActivity", "value "+"$dueAmount "+"$transId "+"$prodCat")

        // The library gets the fragment's activity, and it reports back through the listener
        // callbacks.
        IntegrateSSLCommerz.getInstance(mActivity)
                .addSSLCommerzInitialization(payment).buildApiCall(object : SSLCTransactionResponseListener {
                    // Failure and merchant validation errors are only logged; the user sees no
                    // message and no amounts are changed.
                    override fun transactionFail(fail: String?) {
                        if (fail != null) {
                            Utilities().print("MainActivity", "Fail "+fail)
                        } else {
                            Utilities().print("MainActivity", "Fail")
                        }
                    }

                    override fun merchantValidationError(validError: String?) {
                        if (validError != null) {
                            Utilities().print("MainActivity", "validError "+validError)
                        } else {
                            Utilities().print("MainActivity", "validError ")
                        }
                    }

                    // A non-null model logs its transaction details and then records the payment
                    // on the server; a null model only shows a failure toast.
                    override fun transactionSuccess(transactionInfoModel: SSLCTransactionInfoModel?) {
                        if (transactionInfoModel != null) {
                            Utilities().print("MainActivity", "Success "+
                                    "${transactionInfoModel.cardNo}\n" +
                                    "${transactionInfoModel.bankTranId}\n" +
                                    "${transactionInfoModel.cardBrand}\n" +
                                    "${transactionInfoModel.cardType}\n" +
                                    "${transactionInfoModel.tranId}\n" +
                                    "${transactionInfoModel.amount}\n" +
                                    "${transactionInfoModel.tranDate}\n" +
                                    "${transactionInfoModel.status}")
                            payByDriver()
                        } else {
                            Utilities().print("MainActivity", "transaction failed ")
                            showToast("Transaction Failed", activity!!)
                        }
                    }
                })
    }

    /**
     * Records a completed card payment: the dues amount, the stored user id, the same transaction
     * id given to the card library, the mode "Card", the status "SUCCESS" and the dues IDs when
     * present. It uses its own dialog, not the shared one.
     */
    private fun payByDriver(){
        val customDialog = CustomDialog(mActivity)
        customDialog.setCancelable(false)
        customDialog.show()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("request_payment", dueAmount)
            jsonObject.put("provider_id", SharedHelper.getKey(mActivity, "user_id"))
            jsonObject.put("transaction_id", transId)
            jsonObject.put("payment_mode", "Card")
            jsonObject.put("payment_status", "SUCCESS")
            if (idForDuePayment != null){
                jsonObject.put("IdForDues", idForDuePayment)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.d("due", ""+jsonObject)
        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/api/provider/payment_by_provider",
                jsonObject, Response.Listener { response ->
            Log.d("due response", ""+response)
            customDialog.dismiss()
            Utilities.showToast(activity, response.optString("message"))
            // After a recorded payment the service fee button is disabled and dimmed, and today
            // and the current week are requested again, so dueAmount and the dues label refresh
            // from the server.
            tvServiceFeePayment.isEnabled = false
            tvServiceFeePayment.alpha = 0.5f

            getByDate(0)
            getWeek(0, 2)

        }, Response.ErrorListener { error ->
            customDialog.dismiss()
            // Errors with a body are mapped by status: 400, 405 and 500 show the body's "message",
            // 422 shows the trimmed body text or a retry prompt, 503 a server-down message, 401
            // nothing, and any other code a retry prompt. A body that is not JSON falls to the
            // outer catch's generic message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    val jsonObject = JSONObject(String(error.networkResponse.data))
                    when {
                        error.networkResponse.statusCode == 400 -> try {
                            displayMessage(jsonObject.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                        // unauthorized: nothing is shown
                        error.networkResponse.statusCode == 401 -> { }

                        error.networkResponse.statusCode == 422 -> {
                            val json =
                                    XuberApplication.trimMessage(String(error.networkResponse.data))
                            if (json != "" && json != null) {
                                displayMessage(json)
                            } else {
                                displayMessage(getString(R.string.please_try_again))
                            }
                        }

                        error.networkResponse.statusCode == 405 -> try {
                            displayMessage(jsonObject.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                        error.networkResponse.statusCode == 500 -> try {
                            displayMessage(jsonObject.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                        error.networkResponse.statusCode == 503 -> displayMessage(getString(R.string.server_down))

                        else -> displayMessage(getString(R.string.please_try_again))
                    }

                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                    e.printStackTrace()
                }
            } else {
                displayMessage(getString(R.string.please_try_again))
            }
        }) { override fun getHeaders() = authHeaders() }
        XuberApplication.instance?.addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Asks the server to pay out amountToPayout by "NETBANKING" with an empty comment, attaching
     * the payout IDs from the current week when known. Errors are handled with the same status
     * mapping as payByDriver.
     */
    private fun sendPayoutReq(){
        val customDialog = CustomDialog(mActivity)
        customDialog.setCancelable(false)
        customDialog.show()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("request_payment", amountToPayout)
            jsonObject.put("payment_mode", "NETBANKING")
            jsonObject.put("comment","")
            if (idForPayout != null){
                jsonObject.put("IdForPayout", idForPayout)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.d("payout", ""+jsonObject)
        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/api/provider/payment",
                jsonObject, Response.Listener { response ->
            Log.d("payout response", ""+response)
            customDialog.dismiss()
            Utilities.showToast(activity, response.optString("message"))

            // On success the server's message is shown and both reports reload, so amountToPayout
            // and the payout button text follow the new balance.
            getByDate(0)
            getWeek(0, 2)

        }, Response.ErrorListener { error ->
            customDialog.dismiss()
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    val jsonObject = JSONObject(String(error.networkResponse.data))
                    when {
                        error.networkResponse.statusCode == 400 -> try {
                            displayMessage(jsonObject.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                        // unauthorized: nothing is shown
                        error.networkResponse.statusCode == 401 -> { }

                        error.networkResponse.statusCode == 422 -> {
                            val json =
                                    XuberApplication.trimMessage(String(error.networkResponse.data))
                            if (json != "" && json != null) {
                                displayMessage(json)
                            } else {
                                displayMessage(getString(R.string.please_try_again))
                            }
                        }

                        error.networkResponse.statusCode == 405 -> try {
                            displayMessage(jsonObject.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                        error.networkResponse.statusCode == 500 -> try {
                            displayMessage(jsonObject.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                        error.networkResponse.statusCode == 503 -> displayMessage(getString(R.string.server_down))

                        else -> displayMessage(getString(R.string.please_try_again))
                    }

                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                    e.printStackTrace()
                }
            } else {
                displayMessage(getString(R.string.please_try_again))
            }
        }) { override fun getHeaders() = authHeaders() }
        XuberApplication.instance?.addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Leaving the fragment resets the main activity's side tab and online state, sets
     * AppConstants.POS back to 0 and Constants.IS_CALL_ON_RESUME back to true. The cast asserts
     * that the host is a MainActivity.
     */
    override fun onDetach() {
        (activity as MainActivity?)!!.updateSideTabs(0)
        (activity as MainActivity?)!!.updateOnlineOffline()
        AppConstants.POS = 0
        Constants.IS_CALL_ON_RESUME = true
        super.onDetach()
    }

    /**
     * The access token is read from shared preferences on every call, so each request carries the
     * token stored at the moment it is sent.
     */
    private fun authHeaders(): MutableMap<String, String> = hashMapOf("X-Requested-With" to "XMLHttpRequest",
            "Authorization" to "Bearer " + SharedHelper.getKey(mActivity, "access_token"))

    /**
     * Supplies the layout whose views the synthetic imports in this class refer to.
     */
    override fun getLayoutID(): Int {
        return R.layout.fragment_earn_pay
    }



}
