/*
 * Shows a help screen that fetches a list of help reasons from the server on start, lets the user
 * pick one as the subject in a popup, and posts the subject, message, call-back number and request
 * id back to the server. The call order matters: onLayoutCreated runs onViewCreate, which binds
 * views in findViewById before setOnClickListener wires them, then starts the reason fetch only
 * when a connection is present. getHelpReasons fills cancelDataList, which openPopUp later hands
 * to Popup, and setReason writes the chosen reason into etSubject, where the submit check reads
 * it. Email, phone, messaging-app and support-inbox shortcuts are also handled in onClick.
 */
package com.garriza.drivilldriver.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.dialog.Popup
import com.garriza.drivilldriver.model.CancelData
import com.garriza.drivilldriver.model.CancelReasonsPojo
import com.garriza.drivilldriver.ui.activity.support.SupportInboxActivity

import java.net.URLEncoder

import org.json.JSONObject

class ActivityHelp : BaseActivity(), View.OnClickListener {
    lateinit var activity: AppCompatActivity
    private lateinit var etDescription: EditText
    private lateinit var etSubject: TextView
    private var popUpWindow: Popup? = null
    private lateinit var img_whatsapp: ImageView
    private lateinit var btnSubmit: Button
    /**
     * Number that openWhatsApp puts into the send URL's phone parameter.
     */
    private var whatsAppNumber = "+1555-000-0000"
    /**
     * Number dialled by both call paths; the strings "null" (any case) and empty make onClick show
     * an alert instead.
     */
    private var phone = "+00 00000-000000"
    /**
     * Parsed "post_value" extra; set back to null when parsing fails.
     */
    private var jsonObject: JSONObject? = null
    private lateinit var context: Context
    private lateinit var helper: ConnectionHelper
    /**
     * Kept as a field because the response and error listeners of getHelpReasons dismiss it after
     * the method has returned.
     */
    private lateinit var customDialog: CustomDialog
    /**
     * Stays empty unless the launching intent carries a payment object with a request_id; sent
     * as-is in sendHelpReq.
     */
    private var requestId: String = ""
    /**
     * Filled only by a successful getHelpReasons response and passed to Popup, so it is empty if
     * the popup opens before the response arrives or if the fetch failed.
     */
    private val cancelDataList: ArrayList<CancelData> = ArrayList()

    private lateinit var imgEmail: ImageView
    private lateinit var imgPhone: ImageView
    private lateinit var imgWeb: ImageView
    private lateinit var tvMobileNumber: TextView
    private val email = "support@company.example"
    /**
     * Called once the layout is set; runs view setup first, then styles the header, using the
     * theme colour when the "is_dark_theme" preference is true and colorPrimary otherwise.
     */
    override fun onLayoutCreated() {
        onViewCreate()
        AppConstants.IS_ON_ANOTHER_SCREEN = true
        findViewById<ImageView>(R.id.imgBackIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.headerTitle).text = getString(R.string.help)
        var color: Int = 0
        if (SharedHelper.getBoolKey(mActivity, "is_dark_theme")) {
            color = ContextCompat.getColor(mActivity!!, R.color.theme)
        } else {
            color = ContextCompat.getColor(mActivity!!, R.color.colorPrimary)
        }
        findViewById<ConstraintLayout>(R.id.headerLayout).setBackgroundColor(color)
        mActivity?.setStatusBarColor()
    }

    /**
     * Both context and activity must be assigned before findViewById reads the "mobile_no" key and
     * before ConnectionHelper is built from activity.
     */
    private fun onViewCreate() {
        context = this
        activity = this
        findViewById()
        setOnClickListener()
        helper = ConnectionHelper(activity)
        // For a post_value of {"payment":{"request_id":"42"}}, requestId becomes "42"; if there is
        // no payment object, optJSONObject yields null, the optString call throws, and the catch
        // leaves requestId as "".
        try {
            if (intent != null && intent.extras != null) {
                jsonObject = JSONObject(intent.getStringExtra("post_value"))
                requestId = jsonObject!!.optJSONObject("payment").optString("request_id")
                Utilities().print("payment" ,requestId )
            }
        } catch (e: Exception) {
            jsonObject = null
        }
        // With no connection the reason list is never loaded, so the subject popup has no entries
        // until the screen is opened again.
        if (helper.isConnectingToInternet()) {
            getHelpReasons()
        } else {
            displayMessage(getString(R.string.err_internet_conn))
        }
    }

    /**
     * Binds every view that setOnClickListener and onClick compare against; the call-back number
     * shown here is the value later posted as call_back_number.
     */
    private fun findViewById() {
        imgEmail = findViewById<ImageView>(R.id.img_mail)
        imgPhone = findViewById<ImageView>(R.id.img_phone)
        imgWeb = findViewById<ImageView>(R.id.img_web)
        var title_txt = findViewById<TextView>(R.id.title_txt)
        tvMobileNumber = findViewById<TextView>(R.id.tvMobileNumber)
        etSubject = findViewById<TextView>(R.id.etSubject)
        etDescription = findViewById<EditText>(R.id.etDescription)
        btnSubmit = findViewById<Button>(R.id.btnSubmit)
        img_whatsapp = findViewById<ImageView>(R.id.img_whatsapp)


        tvMobileNumber.text = SharedHelper.getKey(context, "mobile_no")

        title_txt.text = getString(R.string.my_app_name) + " " + getString(R.string.help)

    }


    /**
     * The activity itself handles most clicks, while etSubject gets its own listener so tapping it
     * opens the reason popup instead of going through onClick.
     */
    private fun setOnClickListener() {
        imgEmail.setOnClickListener(this)
        imgPhone.setOnClickListener(this)
        imgWeb.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        img_whatsapp.setOnClickListener(this)
        if (etSubject != null)
            etSubject!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openPopUp()
                }
            })
        findViewById<LinearLayout>(R.id.ll_support_index).setOnClickListener(this)
    }

    /**
     * Views are matched by identity against the bound fields, and each branch is a separate if, so
     * exactly one applies per click.
     */
    override fun onClick(v: View) {
        if (v == imgEmail) {
            val emailIntent = Intent(Intent.ACTION_SEND)
            // The type is overwritten below, so message/rfc822 is what the chooser filters on.
            emailIntent.type = "text/html"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_app_name) + "-" + getString(R.string.help))
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            emailIntent.type = "message/rfc822"
            startActivity(Intent.createChooser(emailIntent, "Send Email"))
        }
        if (v == img_whatsapp) {
            openWhatsApp()
        }
        if (v == imgPhone) {
            if (phone.equals("null", ignoreCase = true) || phone.equals("", ignoreCase = true)) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.my_app_name))
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(getString(R.string.sorry_for_inconvenient))
                        .setCancelable(false)
                        .setPositiveButton("ok") { dialog, id -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
            } else {
                // On API 23 and newer the call is not placed here: a CALL_PHONE request with code
                // 1 is made, and onRequestPermissionsResult places the call once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 1)

                } else {
                    val callIntent = Intent(Intent.ACTION_CALL)
                    callIntent.data = Uri.parse("tel:$phone")
                    // Below API 23 the call intent is started only if CALL_PHONE is already
                    // granted; otherwise the click does nothing.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                        return
                    }
                    startActivity(callIntent)
                }
            }
        }
        if (v == imgWeb) {
        }
        // Both checks trim, but sendHelpReq reads the raw views, so a message of "  hi " passes
        // and is sent with its spaces.
        if (v == btnSubmit) {
            val sub = etSubject!!.text.toString()
            val desc = etDescription.text.toString()
            val des = desc.trim()
            if (sub.trim().isEmpty()) {
                Utilities.showToast(activity, "Please choose a subject")
                return
            } else if (des.isEmpty()) {
                Utilities.showToast(activity, "Please type a message")
                return
            }
            sendHelpReq()
        }

        if(v.id == R.id.ll_support_index) startActivity(Intent(applicationContext, SupportInboxActivity::class.java))
    }

    /**
     * The toolbar's home item triggers back navigation, and the item is then still passed to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Request code 1 matches the CALL_PHONE request in onClick; the call starts only when the
     * first result is granted, and a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel:$phone")
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return
                }
                startActivity(callIntent)
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    /**
     * Posts the help request behind a non-cancelable dialog, which both the success listener and
     * the error listener dismiss.
     */
    private fun sendHelpReq() {
        val dialog = CustomDialog(this)
        dialog.setCancelable(false)
        dialog.show()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("call_back_number", tvMobileNumber.text.toString())
            jsonObject.put("subject", etSubject.text.toString())
            jsonObject.put("msg", etDescription!!.text.toString())
            // requestId is "" when the screen was opened without a payment request.
            jsonObject.put("request_id", requestId)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val jsonObjectRequest = object : JsonObjectRequest(Method.POST, "https://203.0.113.24/api/provider/help/me", jsonObject,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(responses: JSONObject) {
                        dialog.dismiss()
                        Utilities.showToast(activity, responses.optString("message"))
                        // The message is always shown, but the screen closes only when the body's
                        // code field is 200; any other code leaves the form filled in so the user
                        // can retry.
                        if (responses.optInt("code") == 200) finish()
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                dialog.dismiss()
                val networkResponse = error.networkResponse
                // Error bodies are parsed as JSON first, so a non-JSON body jumps to the outer
                // catch and shows the generic failure text whatever the status.
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        val obj = JSONObject(String(networkResponse.data))
                        // 400, 405 and 500 show the server's own message; optString returns ""
                        // when the key is absent, so an empty snackbar can appear.
                        if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                            try {
                                displayMessage(obj.optString("message"))
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))
                                e.printStackTrace()
                            }
                        } else if (networkResponse.statusCode == 401) {
                        } else if (networkResponse.statusCode == 422) {
                            // A 422 shows the text from trimMessage, falling back to the retry
                            // text when that is null or empty.
                            val json = XuberApplication.trimMessage(String(networkResponse.data))
                            if (json != "" && json != null) {
                                displayMessage(json)
                            } else {
                                displayMessage(getString(R.string.please_try_again))
                            }
                        } else if (networkResponse.statusCode == 503) {
                            displayMessage(getString(R.string.server_down))
                        } else {
                            displayMessage(getString(R.string.please_try_again))
                        }
                    } catch (e: java.lang.Exception) {
                        displayMessage(getString(R.string.something_went_wrong))
                        e.printStackTrace()
                    }
                } else {
                    // Reached when there is no network response at all, for example on a timeout
                    // or connection failure.
                    displayMessage(getString(R.string.please_try_again))
                }
            }
        }) {
            // Each request sends the stored access token as a bearer token; the X-Requested-With
            // header is sent with it.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["X-Requested-With"] = "XMLHttpRequest"
                headers["Authorization"] = "Bearer " + SharedHelper.getKey(this@ActivityHelp, "access_token")
                return headers
            }
        }
        XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)

    }


    /**
     * Shows text in a short Snackbar anchored on the root layout; every error path of both
     * requests reports through here.
     */
    fun displayMessage(toastString: String?) {
        var relativeLayout: RelativeLayout? = null
        relativeLayout = findViewById<RelativeLayout>(R.id.rlHelpRoot)
        Snackbar.make(relativeLayout, toastString!!, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show()
    }

    /**
     * Builds a view intent on the send URL with an empty, URL-encoded text and pins it to one
     * package, so a device without that app gets the toast rather than a browser.
     */
    private fun openWhatsApp() {
        val pm: PackageManager = context!!.packageManager
        val sendIntent = Intent(Intent.ACTION_VIEW)
        val url = "https://api.whatsapp.com/send?phone=" + whatsAppNumber + "&text=" + URLEncoder.encode("", "UTF-8")
        try {
            sendIntent.setPackage("com.whatsapp")
            sendIntent.data = Uri.parse(url)
            if (sendIntent.resolveActivity(pm) != null) {
                context!!.startActivity(sendIntent)
            } else {
                Toast.makeText(context, "Not able to find the application", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Loads the help reasons with a GET request behind a non-cancelable dialog and appends them to
     * cancelDataList.
     */
    private fun getHelpReasons() {
        customDialog = CustomDialog(activity)
        customDialog.setCancelable(false)
        customDialog.show()

        val jsonObjectRequest = object : JsonObjectRequest(Method.GET, "https://203.0.113.24/api/provider/help/reason/list", null,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(responses: JSONObject) {
                        customDialog.dismiss()
                        try {
                            val cancelReasonsPojo = CancelReasonsPojo()
                            cancelReasonsPojo.code = responses.optInt("code")
                            cancelReasonsPojo.message = responses.optString("message")
                            // Only a body code of 200 is parsed; any other code shows the body's
                            // message as a toast, and the list stays unchanged.
                            if (cancelReasonsPojo.code != null && cancelReasonsPojo.code == 200) {
                                val receivedReasons: MutableList<CancelData> = ArrayList()
                                // If the data array is absent, dataArray is null, the loop throws,
                                // and the catch only logs it, leaving the list empty.
                                val dataArray = responses.optJSONArray("data")
                                for (i in 0 until dataArray.length()) {
                                    val cancelData = CancelData()
                                    val obj = dataArray.optJSONObject(i)
                                    cancelData.id = obj.optInt("id")
                                    cancelData.reasons = obj.optString("reasons")
                                    cancelData.status = obj.optInt("status")
                                    receivedReasons.add(cancelData)
                                }

                                // Items are gathered into a local list first, so cancelDataList
                                // gets additions only after every entry has parsed; an exception
                                // partway through adds none of them.
                                cancelDataList.addAll(receivedReasons)

                            } else {
                                Utilities.showToast(activity, cancelReasonsPojo.message)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                error.printStackTrace()
                customDialog.dismiss()
                val networkResponse = error.networkResponse
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        val obj = JSONObject(String(networkResponse.data))
                        if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                            try {
                                // Unlike sendHelpReq, getString throws when "message" is missing,
                                // which is why this call has its own fallback to the generic text.
                                displayMessage(obj.getString("message"))
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))

                            }
                        } else if (networkResponse.statusCode == 401) {
                        } else if (networkResponse.statusCode == 422) {
                            val json = XuberApplication.trimMessage(String(networkResponse.data))
                            if (json != "" && json != null) {
                                displayMessage(json)

                            } else {
                                displayMessage(getString(R.string.please_try_again))

                            }
                        } else if (networkResponse.statusCode == 503) {

                            displayMessage(getString(R.string.server_down))
                        } else {
                            displayMessage(getString(R.string.please_try_again))
                        }
                    } catch (e: java.lang.Exception) {
                        displayMessage(getString(R.string.something_went_wrong))
                    }
                } else displayMessage(getString(R.string.please_try_again))
            }
        }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["X-Requested-With"] = "XMLHttpRequest"
                headers["Authorization"] = "Bearer " + SharedHelper.getKey(activity, "access_token")
                return headers
            }
        }
        XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)
    }



    /**
     * Copies the chosen reason text into etSubject, which is what the submit check and sendHelpReq
     * read as the subject.
     */
    fun setReason(cancelData: CancelData) {
        if (etSubject != null) {
            etSubject!!.text = cancelData.reasons
        }
    }

    /**
     * Any popup already showing is dismissed before a new one is made, so repeated taps on the
     * subject never stack popups.
     */
    private fun openPopUp() {
        if (popUpWindow != null) {
            if (popUpWindow != null) {
                popUpWindow!!.dismiss()
            }
        }

        popUpWindow = Popup(mActivity!!, etSubject, true, cancelDataList)
        if (popUpWindow != null) popUpWindow!!.showAtLocation(etSubject!!, Gravity.CENTER, 0, 0)

        // The view's parent level depends on the API level: on Lollipop and newer it is two levels
        // above contentView, below that one level. Its layout params are cast to window params,
        // and this cast fails if the view is not the popup's window root.
        val parent: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popUpWindow!!.contentView.parent.parent as View
        } else {
            popUpWindow!!.contentView.parent as View
        }


        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = parent.layoutParams as WindowManager.LayoutParams
        // Setting FLAG_DIM_BEHIND with dimAmount 0.3 darkens the activity behind the popup to 30
        // percent, and updateViewLayout applies the change to the window that is already showing.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.3f
        windowManager.updateViewLayout(parent, p)

    }

    /**
     * Returns the layout resource for this screen; the view ids looked up in findViewById and
     * onLayoutCreated must exist in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_help
    }
}
