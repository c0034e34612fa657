/*
 * Runs a driver's profile screen. It loads the profile from the server, fills the form, lets the
 * user unlock it for editing and posts changes back as a multipart form, with or without a new
 * avatar image. Changing the mobile or emergency number, the four-digit passcode and the recovery
 * number each follow the same pattern: request an OTP, enter it in a dialog, then confirm it with
 * a second call. Most of these dialogs rewire their positive button once shown, so bad input keeps
 * them open. Fields carry state between steps: isInternet is re-read before most calls, tag and
 * the verified flags pass what the OTP exchange proved on to the save button, and userGenderValue
 * moves between server codes and the spinner. Server fields are mirrored into SharedHelper keys,
 * and the stored mobile and passcode are what later checks compare against.
 */
package com.garriza.drivilldriver.activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Constants.Constants
import com.garriza.drivilldriver.Helper.AppHelper
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.VolleyMultipartRequest
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.Utilities.CommonUtils
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.Utilities.PermissionHelper
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.dialog.IonCompressListners
import com.garriza.drivilldriver.ui.activity.notifications.NotificationsActivity

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils

import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_edit_profile.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the compression-result and permission callbacks. Every network call is built inline,
 * queued on XuberApplication's request queue, and answered on listeners that run back on this
 * activity.
 */
class EditProfileUpdated : BaseActivity(), IonCompressListners, PermissionHelper.PermissionCallBack {

    /**
     * Shared blocking progress dialog for the profile load and the image save. onLayoutCreated
     * creates it non-cancelable before getProfile shows it. updateProfileWithoutPic replaces it
     * with a fresh instance each time it runs.
     */
    internal var customDialog: CustomDialog? = null
    internal var context: EditProfileUpdated? = null
    internal var helper: ConnectionHelper? = null
    /**
     * Last connectivity reading. Each button handler refreshes it from a new ConnectionHelper just
     * before sending. updatePasscode trusts whatever value its caller left here.
     */
    internal var isInternet: Boolean? = false
    internal var utils = Utilities()
    internal var uri: Uri? = null
    /**
     * Becomes true once the photo picker returns a result. The save paths read it to choose the
     * multipart request that carries the avatar instead of the one that sends only text.
     */
    internal var isImageChanged: Boolean? = false
    /**
     * Optional dialog that otpVerification dismisses after a successful recovery-number check, but
     * only when it is non-null.
     */
    internal var mDialogInterface: AlertDialog? = null
    private var permissionHelper: PermissionHelper? = null
    /**
     * Uris returned by the photo picker. Only the first is converted to a file path and displayed.
     */
    private var photoPaths: ArrayList<Uri>? = null
    /**
     * Holds "Male" or "Female" as the spinner shows it. The save requests map "Male" to "0" and
     * anything else to "1". A server gender of "1" maps back to "Female" and any other value to
     * "Male".
     */
    private var userGenderValue: String? = ""
    /**
     * Spinner options, rebuilt on every call to addGenderSpinner so repeated loads do not pile up
     * duplicates.
     */
    private var list: ArrayList<String> = ArrayList()
    var datePickerDialog: DatePickerDialog? = null
    /**
     * Whether the form is unlocked. It starts false, only the edit button sets it, and it stays
     * true for the rest of the screen's life.
     */
    private var isVEnable = false
    /**
     * Set once the server accepts the OTP for a new mobile number. The save button accepts a
     * mobile that differs from the stored one only while this is true.
     */
    private var isMobileVerified = false
    /**
     * Counterpart flag, raised by matchOtpVerifyUpdate when the emergency-contact OTP succeeds and
     * tag is not "mobile".
     */
    private var isEmergencyVerified = false
    /**
     * Date the picker opens on and the date written into tvDob. onLayoutCreated moves it back 18
     * years before any picker can open, and every picked date then overwrites it.
     */
    private var cal: Calendar = Calendar.getInstance()
    /**
     * Which number is waiting on an OTP. The verify buttons set "mobile" or "emergency" just
     * before sending, and matchOtpVerifyUpdate reads it to choose which verified flag to raise.
     */
    private var tag: String = "emergency"
    /**
     * Emergency contact as loaded by updateUI. The recovery-number check refuses a recovery number
     * equal to it.
     */
    private var emergencyCont: String = ""


    /**
     * Sets up the screen. context, helper and customDialog must exist before getProfile runs,
     * because getProfile shows customDialog and its handlers write through context.
     */
    override fun onLayoutCreated() {
        context = this
        helper = ConnectionHelper(this)
        // Connectivity is read once here. When offline, the profile is never requested and only a
        // toast appears, so the form stays empty.
        isInternet = helper!!.isConnectingToInternet
        customDialog = CustomDialog(context)
        customDialog!!.setCancelable(false)
        AppConstants.IS_ON_ANOTHER_SCREEN = true
        if (isInternet!!) {
            getProfile()
        } else {
            CommonUtils.showToastMessageShort(mActivity!!, getString(R.string.something_went_wrong_net))
        }

        // drivers must be at least 18 years old
        cal.add(Calendar.YEAR, -18)

        // Listeners are attached before the profile arrives. The form is still locked by
        // viewsEnabled(false) further down, so nothing can be edited until the edit button is
        // pressed.
        iniListeners()

        // Called after the 18-year shift so that the first open of the picker lands on today's
        // day, 18 years back.
        setDatePicker(tvDob)

        backArrow.setOnClickListener {
            finish()
        }

        // Created after iniListeners, which works because the camera listener reads it only when
        // tapped.
        permissionHelper = PermissionHelper(mActivity, this)

        // A stored status of "banned" becomes "temporary suspended" here. The label is hidden
        // straight away, though, and getProfile's response later sets its own text and makes it
        // visible.
        if (Constants.PROFILE_STATUS == "banned")
            Constants.PROFILE_STATUS = "temporary suspended"
        tvProfileStatus.text = "Your account is ${Constants.PROFILE_STATUS}"
        tvProfileStatus.visibility = View.GONE

        tvChangePasscode.setOnClickListener {
            showPasscodeDialog()
        }

        // isVEnable is still false at this point, so the form opens read-only with the camera and
        // verify controls hidden.
        viewsEnabled(isVEnable)

        ib_notifications!!.setOnClickListener{
            startActivity(Intent(this,NotificationsActivity::class.java))
        }

        tvRecoveryNo.setOnClickListener {
            openRecoveryNo()
        }
    }

    /*   ************************** For Gender Spinner*****************************     */
    private fun addGenderSpinner() {
        // Rebuilds both options each time. Index 0 is "Male" and index 1 is "Female", which the
        // getPosition lookup below depends on.
        list = ArrayList()
        list!!.add("Male")
        list!!.add("Female")
        var dataAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, list
        )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerGender!!.adapter = dataAdapter

        // A choice made by the user overwrites userGenderValue. getParams later turns that value
        // into the gender code sent to the server.
        spinnerGender!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                userGenderValue = parent!!.getItemAtPosition(position).toString()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Preselects the loaded gender. Only updateUI calls this, after userGenderValue has been
        // set to "Male" or "Female", so getPosition returns 0 or 1.
        if (userGenderValue != null) {
            val spinnerPosition = dataAdapter!!.getPosition(userGenderValue)
            spinnerGender!!.setSelection(spinnerPosition)
        }
    }

    /* Set DatePicker*/
    private fun setDatePicker(dateEditText: TextView) {

        // Each tap builds a new dialog opened on cal. That is today minus 18 years until a date is
        // picked, and the picked date afterwards.
        dateEditText.setOnClickListener {
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)


            datePickerDialog = DatePickerDialog(this@EditProfileUpdated, dateSetListener, year, month, day)
            if (datePickerDialog != null) {
                // maxDate is recomputed from the current clock on every open, so no birth date
                // less than 18 years back can be chosen. The latest selectable day is today's day
                // and month, 18 years earlier.
                datePickerDialog?.datePicker?.maxDate = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }.timeInMillis
            }
            datePickerDialog?.show()
        }
    }

    /**
     * Copies the chosen day into cal, so the next open starts on it, then refreshes the text.
     */
    private val dateSetListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        cal.set(Calendar.YEAR, year)
        // The picker's month is zero-based, as Calendar.MONTH expects, so it is stored without
        // adjustment.
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateDateInView()
    }

    private fun updateDateInView() {
        val myFormat = "yyyy-MM-dd"
        // Locale.US keeps the digits ASCII, so the yyyy-MM-dd text later sent as date_of_birth
        // does not depend on the device language. For example, the fifth day of the third month
        // formats as "-03-05" after the four-digit year.
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        tvDob!!.text = sdf.format(cal.time)

    }

    /**
     * Camera and both storage permissions are requested together before the photo picker may open.
     */
    private val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * PermissionHelper reports that the requested set is held, so the picker opens.
     */
    override fun granted() {
        goToImageIntent()
    }

    override fun notGranted() {
        // On a refusal report, the same set is requested again.
        permissionHelper!!.getPermission(permission)
    }

    /**
     * Wires the form controls: camera, save, edit, and the two verify buttons.
     */
    private fun iniListeners() {
        ib_camera.setOnClickListener{
            permissionHelper!!.getPermission(permission)
        }

        btn_update.setOnClickListener{
            // Checks run in order and stop at the first failure: blank name, blank mobile, mobile
            // shorter than 10 characters, then blank birth date. Trimming removes every character
            // at or below a space, so " 12345 " counts as 5 characters and is refused with the
            // 10-digit message.
            if (etFName.text.toString().trim { it <= ' ' } == "") {
                showToast(getString(R.string.enter_full_name),this)
            } else if (mobile_no.text.toString().trim { it <= ' ' } == "") {
                showToast(getString(R.string.digits_10_validation),this)
            }
            else if (mobile_no.text.toString().trim { it <= ' ' }.length < 10) {
                showToast(getString(R.string.digits_10_validation),this)
            }
            else if (tvDob.text.toString().trim { it <= ' ' } == "") {
                showToast(getString(R.string.dob_validations),this)
            } else {
                Log.e(TAG, "${mobile_no!!.text.toString()} ${SharedHelper.getKey(context,"mobile")}")
                // a changed mobile number has to be verified before saving
                if(mobile_no!!.text.toString().trim() == SharedHelper.getKey(context,"mobile") || isMobileVerified) {
                    helper = ConnectionHelper(context)
                    isInternet = helper!!.isConnectingToInternet
                    if (isInternet!!) {
                        // A newly picked photo sends the multipart request with the avatar part.
                        // Otherwise only the text fields go.
                        if (isImageChanged!!) {
                            updateProfileWithImage()
                        } else {
                            updateProfileWithoutPic()
                        }
                    } else {
                        displayMessage(getString(R.string.something_went_wrong_net))
                    }
                }else {
                    showToast(getString(R.string.verify_mobile_first),this)
                }
            }
        }
        // Only unlocks. Once isVEnable is true, further taps change nothing, and the update button
        // becomes visible for saving.
        ib_edit_profile.setOnClickListener {

            if(!isVEnable){
                isVEnable = true
                viewsEnabled(isVEnable)
                btn_update.visibility =  View.VISIBLE
            }
        }

        //verify mobile
        tvVerifyMobile.setOnClickListener {
            // Refreshes connectivity. If offline, this button sends nothing and shows no message.
            helper = ConnectionHelper(context)
            isInternet = helper!!.isConnectingToInternet

            // Acts only while the label reads "Verify". A successful check in matchOtpVerifyUpdate
            // relabels it, which stops repeat sends for the same number.
            if (tvVerifyMobile.text.toString() == "Verify") {
                if(mobile_no?.text.toString().trim().isEmpty()){
                    showToast(getString(R.string.valid_phone_number), getMActivity()!!)
                } else if(mobile_no?.text.toString().trim().length < 10) {
                    showToast(getString(R.string.valid_phone_number), getMActivity()!!)
                }  else {

                    if (isInternet!!) {
                        // tag is set before the request so that matchOtpVerifyUpdate later raises
                        // isMobileVerified rather than isEmergencyVerified.
                        tag = "mobile"
                        // The number is sent untrimmed with match field "mobile". The phrase is
                        // appended to the OTP dialog's prompt.
                        sendOtpToUpdateMobile(mobile_no?.text.toString(),"mobile",  "and update your mobile number",mobile_no!!)
                    }
                }
            }
        }

        //verify emergency contact
        tvVerifyEmergency.setOnClickListener {
            helper = ConnectionHelper(context)
            isInternet = helper!!.isConnectingToInternet

            // Same checks as the mobile button. Unlike that button, it reports an offline device
            // with a toast.
            if (tvVerifyEmergency.text.toString() == "Verify") {
                if(et_emergencyContactNumber?.text.toString().trim().isEmpty()){
                    showToast(getString(R.string.valid_phone_number), getMActivity()!!)
                } else if(et_emergencyContactNumber?.text.toString().trim().length < 10) {
                    showToast(getString(R.string.valid_phone_number), getMActivity())
                }  else {

                    if (isInternet!!) {
                        // Marks the pending OTP as the emergency one before sending with match
                        // field "emergency_contact".
                        tag = "emergency"
                        sendOtpToUpdateMobile(et_emergencyContactNumber?.text.toString(),"emergency_contact",  "and update your emergency contact number",et_emergencyContactNumber!!)
                    }else {
                        showToast(getString(R.string.something_went_wrong_net), getMActivity()!!)
                    }
                }
            }

        }
    }


    //OTP dialog for updating the mobile or emergency contact number
    private fun openOtpForUpdateNo(mobile: String, otp: Int, msg: String, tvTextView: EditText, matchField: String){
        // Builds the dialog that collects the OTP for a new mobile or emergency number. Its
        // message is the standard prompt followed by msg, such as "and update your mobile number".
        val inflater = getLayoutInflater()
        val changeStatusDialogView = inflater.inflate(R.layout.enter_recovery_otp_dialog, null)
        val dialog = AlertDialog.Builder(getMActivity()!!).create()
        dialog.setTitle(getString(R.string.text_otp_verification))
        dialog.setCancelable(false)

        dialog.setMessage(getString(R.string.msg_enter_otp_to_verify_pos) + " " + msg)
        val etOtp = changeStatusDialogView.findViewById<EditText>(R.id.etAddRecoveryOtp)

        // The positive button is registered with a null listener so that it exists. The show
        // listener then attaches its own click handler. AlertDialog closes itself after a plain
        // button listener runs, and replacing the listener is what lets the dialog stay open on an
        // empty entry.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.text_verify), null as DialogInterface.OnClickListener?)
        // Receives this activity, the OTP field, the number, the field to write back to and the
        // match field, which are the inputs matchOtpVerifyUpdate needs.
        dialog.setOnShowListener(UpdateNoOtpDialogShowListener(this, etOtp,mobile,tvTextView,matchField))
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.text_cancel), UpdateNoDismissListener())
        dialog.setView(changeStatusDialogView)
        dialog.show()


    }
    /**
     * Negative-button handler with an empty body. AlertDialog still closes the dialog when such a
     * button is pressed.
     */
    private inner class OtpUpdateNoCancelListener() : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {


        }
    }

    /**
     * Show listener for the mobile or emergency OTP dialog. It holds the dialog itself because
     * getButton returns the button only once the dialog has been shown.
     */
    private inner class OtpUpdateNoShowListener(private val dialog: AlertDialog,private val comments: EditText, private val mobile: String, private val tvTextView: EditText?,private val matchField: String) :
        DialogInterface.OnShowListener {


        override fun onShow(dialogInterface: DialogInterface) {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Replacing the positive button's listener means the dialog does not close by itself.
            // A blank OTP leaves it open with a toast, and a filled one goes to
            // matchOtpVerifyUpdate.
            positiveButton.setOnClickListener(View.OnClickListener { v ->
                if (comments.text.toString().trim { it <= ' ' } == "") {
                    showToast(getString(R.string.enter_otp),this@EditProfileUpdated)
                } else {
                    helper = ConnectionHelper(context)
                    isInternet = helper!!.isConnectingToInternet

                    if (isInternet!!) {
                        // Sends the OTP text as typed, untrimmed, along with the number and match
                        // field.
                        matchOtpVerifyUpdate(mobile,comments.text.toString(),tvTextView,matchField)
                    } else {
                        displayMessage(getString(R.string.something_went_wrong_net));
                    }
                }
            })

        }
    }
    /**
     * Asks the server to send an OTP for a new mobile or emergency number. When the reply body's
     * code is 200, the code in data.otp opens the entry dialog. Every other outcome only shows a
     * message.
     */
    private fun sendOtpToUpdateMobile(mobile: String, matchField: String, msg: String, tvText: EditText?) {
        // Uses its own loading dialog, separate from customDialog, which both listeners below
        // dismiss.
        val loadingDialog = CustomDialog(getMActivity())
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        val jsonParams2 = JSONObject()
        jsonParams2.put("mobile",mobile)
        jsonParams2.put("match_field",matchField)
        Utilities().print(getTAG(),jsonParams2.toString())

        // The anonymous subclass overrides only parseNetworkResponse. tvText!! throws here if no
        // field is passed.
        val sendOtpRequest = object : SendOtpMobileRequest(this, jsonParams2, loadingDialog, mobile, msg, tvText!!, matchField,
                Request.Method.POST,
                "https://203.0.113.24/api/provider/otp/before/update_profile",
                jsonParams2, Response.Listener<JSONObject> {
                    loadingDialog.dismiss()
                    Log.e(TAG, "response " + it)

                    val message = it.optString("message")
                    showToast(message, getMActivity())
                    Utilities().closeKeyboard(getMActivity())
                    // An HTTP success alone is not enough: the JSON body's code must also be 200
                    // before the OTP dialog opens. Any other code only shows the server's message
                    // in a toast.
                    if (it.optInt("code") == 200) {
                        var otp = it.optJSONObject("data").optInt("otp")
                            openOtpForUpdateNo(mobile,otp, msg,tvText!!,matchField)
                    }

                }, Response.ErrorListener {

                loadingDialog.dismiss()
                val networkResponse = it?.networkResponse
                // With no response body, as when the request never reached the server, only the
                // generic retry message appears.
                if (networkResponse?.data != null) {
                    try {
                        var res = String(
                                networkResponse.data, charset("UTF-8"))
                        // The body is parsed as JSON before the status is examined. A non-JSON
                        // body therefore falls into the outer catch and shows
                        // something_went_wrong, whatever the status.
                        val json = JSONObject(res)
                        // Status mapping: 400, 405 and 500 show the body's message. 401 shows
                        // nothing. 422 shows the trimmed validation text, or a retry hint when
                        // that is empty. 503 reports the server as down. Any other status asks the
                        // user to retry.
                        if (networkResponse.statusCode == 400||networkResponse.statusCode == 405||networkResponse.statusCode == 500) {
                            try {
                                displayMessage(json.optString("message"))
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))
                                e.printStackTrace()
                            }

                        } else if (networkResponse.statusCode == 401) {
                            // no message is shown for unauthorized requests
                        } else if (networkResponse.statusCode == 422) {

                            // trimMessage receives the raw body text again rather than the parsed
                            // object. An empty result selects the fallback.
                            var str = XuberApplication.trimMessage(String(networkResponse.data, charset("UTF-8")));
                            if (!(str == "" || str == null))
                                displayMessage(str);
                            else
                                displayMessage(getString(R.string.please_try_again));

                        } else if (networkResponse.statusCode == 503) {
                            displayMessage(getString(R.string.server_down));
                        } else {
                            displayMessage(getString(R.string.please_try_again));
                        }


                    } catch (e: Exception) {
                        displayMessage(getString(R.string.something_went_wrong))
                        e.printStackTrace()
                    }
                } else {
                    displayMessage(getString(R.string.please_try_again))
                }

            }){

            // Decodes the body in the charset named by the response headers, falling back to
            // PROTOCOL_CHARSET, then parses it. Bad encoding or bad JSON becomes a ParseError,
            // which Volley delivers to the error listener above.
            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {

                try {

                    val json = String(
                            response.data,
                            charset(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET))
                    )
                    // parseCacheHeaders passes the server's cache headers along with the parsed
                    // object.
                    return Response.success(
                            JSONObject(json),
                            HttpHeaderParser.parseCacheHeaders(response)
                    )

                } catch (e: UnsupportedEncodingException) {
                    return Response.error(ParseError(e))
                } catch (je: JSONException) {
                    return Response.error(ParseError(je))
                }


            }
        }
        // Queued on the shared request queue. Both listeners run later, and each dismisses
        // loadingDialog first.
        XuberApplication.getInstance()!!.addToRequestQueue(sendOtpRequest)
    }

    /* enable views */
    private fun viewsEnabled(isVEnable: Boolean) {

        // Applies one flag to every editable control so that they lock and unlock together.
        etFName.isEnabled = isVEnable
        et_emergencyContactNumber.isEnabled = isVEnable
        tv_gender.isEnabled = isVEnable
        tvGenderVal.isEnabled = isVEnable
        tvDob.isEnabled = isVEnable
        spinnerGender.isEnabled = isVEnable
        ib_camera.isEnabled = isVEnable
        // Unlocking shows the camera and the emergency verify button and swaps the edit icon for a
        // check mark. Locking hides them: GONE for the camera, INVISIBLE for the verify labels so
        // they keep their space in the layout.
        if(isVEnable) {
            ib_camera.visibility = View.VISIBLE
            tvVerifyEmergency.visibility = View.VISIBLE
            runOnUiThread { findViewById<ImageButton>(R.id.ib_edit_profile).setImageResource(R.drawable.ic_done_black_24dp) }
            // The remaining view changes for the unlocked state run through
            // EditProfileUpdatedViewsEnabledRunnable, which receives this activity.
            runOnUiThread(EditProfileUpdatedViewsEnabledRunnable(this))
        }
        else {
            ib_camera.visibility = View.GONE
            tvVerifyEmergency.visibility = View.INVISIBLE
            tvVerifyMobile.visibility = View.INVISIBLE
        }
    }

    //passcode dialog
    private fun openPasscodeDialog() {
        // Asks for the stored passcode before saving. Its positive button uses a plain listener,
        // so AlertDialog closes the dialog after every press, including a wrong entry.
        val inflater = getLayoutInflater()
        val changeStatusDialogView = inflater.inflate(R.layout.enter_otp_dialog, null)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(getString(R.string.text_passcode_verification))
        dialog.setCancelable(false)

        dialog.setMessage(getString(R.string.msg_passcode_should_be_of_4_digits))
        val comments = changeStatusDialogView.findViewById<EditText>(R.id.etComments)
        comments.hint = ""
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.text_verify), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                if (comments.text.toString().trim { it <= ' ' } == "") {
                    showToast(getString(R.string.msg_passcode_should_be_of_4_digits),this@EditProfileUpdated)
                }
                else if(comments.text.toString().trim() == SharedHelper.getKey(this@EditProfileUpdated,"passcode")) {
                    helper = ConnectionHelper(context)
                    isInternet = helper!!.isConnectingToInternet

                    if (isInternet!!) {
                        if (isImageChanged!!) {
                            updateProfileWithImage()
                        } else {
                            updateProfileWithoutPic()
                        }
                        dialogInterface!!.dismiss()

                    } else {
                        displayMessage(getString(R.string.something_went_wrong_net));
                    }
                }else {
                    showToast(getString(R.string.text_wrong_passcode),this@EditProfileUpdated)
                }
            }
        })
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.text_cancel), PasscodeDialogDismissListener())
        dialog.setView(changeStatusDialogView)
        dialog.show()


    }

    /**
     * Empty negative-button handler. Pressing the button still closes the dialog.
     */
    private inner class PasscodeCancelListener() : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {


        }
    }

    /**
     * Posts the form and the current avatar as a multipart request. On success it mirrors the
     * returned profile into SharedHelper, shows a toast and closes the screen.
     */
    private fun updateProfileWithImage() {

        // Uses the dialog created in onLayoutCreated. Both listeners dismiss it.
        customDialog!!.show()
        val updateProfile = object : VolleyMultipartRequest(Request.Method.POST,
            "https://203.0.113.24/api/provider/profile", Response.Listener<NetworkResponse> { response ->
                customDialog!!.dismiss()
                // The bytes are decoded as UTF-8 whatever the headers say. A body that is not JSON
                // lands in the catch, and the screen stays open.
                val res = String(response.data, charset("UTF-8"))
                try {
                    val `object` = JSONObject(res)
                    setLog(`object`.toString())
                    SharedHelper.putKey(context, "user_id", `object`.optString("id"))
                    SharedHelper.putKey(context, "first_name", `object`.optString("first_name"))
                    SharedHelper.putKey(context, "last_name", `object`.optString("last_name"))
                    SharedHelper.putKey(context, "picture", `object`.optString("picture"))
                    SharedHelper.putKey(context, "gender", `object`.optString("gender"))
                    SharedHelper.putKey(context, "sos", `object`.optString("sos"))
                    // Stored under both mobile_no and mobile. mobile is the key that the save
                    // button and the recovery dialog compare against.
                    SharedHelper.putKey(context, "mobile_no", `object`.optString("mobile"))
                    SharedHelper.putKey(context, "mobile", `object`.optString("mobile"))
                    SharedHelper.putKey(context, "refer_code", `object`.optString("refer_code"))
                    SharedHelper.putKey(context, "wallet_balance", `object`.optString("wallet_balance"))
                    SharedHelper.putKey(context, "payment_mode", `object`.optString("payment_mode"))
                    SharedHelper.putKey(context, "currency", `object`.optString("currency"))
                    SharedHelper.putKey(context, "loggedIn", getString(R.string.True))

                    if(`object`.optString("avatar").startsWith("http")) {
                        SharedHelper.putKey(context, "avatar", `object`.optString("avatar"))
                    }
                    else {
                        SharedHelper.putKey(context, "avatar", `object`.optString("avatar"))
                    }

                    // service.service_type.name is stored only when a service object is present in
                    // the reply.
                    if (`object`.optJSONObject("service") != null) {
                        val jsonServiceObject = `object`.optJSONObject("service")
                        val jsonServiceTypeObject = jsonServiceObject.optJSONObject("service_type")

                        SharedHelper.putKey(context, "service", jsonServiceTypeObject.optString("name"))
                    }
                    // Converts the returned code back: "1" gives Female, and any other value,
                    // including a missing one, gives Male.
                    userGenderValue = if (`object`.optString("gender") == "1")
                        "Female"
                    else "Male"
                    Toast.makeText(this@EditProfileUpdated, getString(R.string.update_success), Toast.LENGTH_SHORT).show()
                    // The screen closes only after a parsed reply. On an error it stays open so
                    // the user can try again.
                    finish()

                } catch (e: JSONException) {
                    e.printStackTrace()
                    displayMessage(getString(R.string.something_went_wrong))
                }

            }, Response.ErrorListener { error ->
                customDialog!!.dismiss()
                utils.print("EditProfile.TAG", "" + error)
                displayMessage(getString(R.string.something_went_wrong))
            }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Gender code: "Male" in any letter case gives "0", and everything else gives "1".
                // So "MALE" sends "0", while "Female" or an empty value sends "1".
                val gender = if (userGenderValue.equals("Male", ignoreCase = true)) "0" else "1"
                val params = HashMap<String, String>()
                params["name"] = etFName!!.text.toString()
                params["mobile"] = mobile_no!!.text.toString()
                params["gender"] = gender
                // Each contact is sent only when it is exactly 10 characters long. An 11-character
                // entry is left out of the request rather than refused.
                if (et_emergencyContactNumber?.text.toString().length == 10)
                params["emergency_contact"] = et_emergencyContactNumber.text.toString()
                // tvRecoveryNo holds the number that otpVerification confirmed, or the one loaded
                // by updateUI.
                if (tvRecoveryNo?.text.toString().length == 10)
                params["recovery_mobile"] = tvRecoveryNo.text.toString()
                params["date_of_birth"] = tvDob!!.text.toString()
                // These last two values come from SharedHelper, not from the form, so the stored
                // ones are sent with every save.
                params["bkash"] = SharedHelper.getKey(this@EditProfileUpdated,"bkash")
                params["passcode"] = SharedHelper.getKey(this@EditProfileUpdated,"passcode")
                return params
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["X-Requested-With"] = "XMLHttpRequest"
                // The bearer token is read from SharedHelper's access_token key on each call.
                headers["Authorization"] = "Bearer " + SharedHelper.getKey(context, "access_token")
                return headers
            }

            @Throws(AuthFailureError::class)
            override fun getByteData(): Map<String, VolleyMultipartRequest.DataPart> {
                val params = HashMap<String, VolleyMultipartRequest.DataPart>()
                // The avatar part is built from whatever img_profile currently shows, which the
                // picker or compression result set. It is named userImage.jpg and typed
                // image/jpeg.
                params["avatar"] = VolleyMultipartRequest.DataPart(
                    "userImage.jpg",
                    AppHelper.getFileDataFromDrawable(img_profile!!.drawable), "image/jpeg"
                )

                Log.e("TAG", "" + params.toString())
                return params
            }
        }

        XuberApplication.getInstance()?.addToRequestQueue(updateProfile)

    }

    /**
     * Sends the same text fields as updateProfileWithImage but no image part. It first creates a
     * fresh non-cancelable customDialog, and the field now refers to that instance.
     */
    fun updateProfileWithoutPic() {

        customDialog = CustomDialog(context)
        customDialog!!.setCancelable(false)

        customDialog!!.show()

        val updateProfile = object : VolleyMultipartRequest(Request.Method.POST,
            "https://203.0.113.24/api/provider/profile", Response.Listener<NetworkResponse> { response ->
                customDialog!!.dismiss()
                val res = String(response.data, charset("UTF-8"))
                try {
                    val `object` = JSONObject(res)
                    setLog(`object`.toString())
                    SharedHelper.putKey(context, "user_id", `object`.optString("id"))
                    SharedHelper.putKey(context, "first_name", `object`.optString("first_name"))
                    SharedHelper.putKey(context, "last_name", `object`.optString("last_name"))
                    SharedHelper.putKey(context, "picture", `object`.optString("picture"))
                    SharedHelper.putKey(context, "gender", `object`.optString("gender"))
                    SharedHelper.putKey(context, "sos", `object`.optString("sos"))
                    // Unlike the image path, only the mobile key is written here.
                    SharedHelper.putKey(context, "mobile", `object`.optString("mobile"))
                    SharedHelper.putKey(context, "refer_code", `object`.optString("refer_code"))
                    SharedHelper.putKey(context, "wallet_balance", `object`.optString("wallet_balance"))
                    SharedHelper.putKey(context, "payment_mode", `object`.optString("payment_mode"))
                    SharedHelper.putKey(context, "currency", `object`.optString("currency"))
                    SharedHelper.putKey(context, "loggedIn", getString(R.string.True))

                    if(`object`.optString("avatar").startsWith("http")) {
                        SharedHelper.putKey(context, "avatar", `object`.optString("avatar"))
                    }
                    else {
                        SharedHelper.putKey(context, "avatar", `object`.optString("avatar"))
                    }

                    if (`object`.optJSONObject("service") != null) {
                        val jsonServiceObject = `object`.optJSONObject("service")
                        val jsonServiceTypeObject = jsonServiceObject.optJSONObject("service_type")
                        SharedHelper.putKey(context, "service", jsonServiceTypeObject.optString("name"))
                    }
                    userGenderValue = if (`object`.optString("gender") == "1")
                        "Female"
                    else "Male"
                    Toast.makeText(this@EditProfileUpdated, getString(R.string.update_success), Toast.LENGTH_SHORT).show()
                    finish()

                } catch (e: JSONException) {
                    e.printStackTrace()
                    displayMessage(getString(R.string.something_went_wrong))
                }

            }, Response.ErrorListener { error ->
                customDialog!!.dismiss()
                utils.print("EditProfile.TAG", "" + error)
                displayMessage(getString(R.string.something_went_wrong))
            }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                val gender = if (userGenderValue.equals("Male", ignoreCase = true)) "0" else "1"
                val params = HashMap<String, String>()
                params["name"] = etFName!!.text.toString()
                params["mobile"] = mobile_no!!.text.toString()
                params["gender"] = gender

                if (et_emergencyContactNumber?.text.toString().length == 10)
                params["emergency_contact"] = et_emergencyContactNumber.text.toString()
                if (tvRecoveryNo?.text.toString().length == 10)
                params["recovery_mobile"] = tvRecoveryNo.text.toString()
                params["date_of_birth"] = tvDob!!.text.toString()
                params["bkash"] = SharedHelper.getKey(this@EditProfileUpdated,"bkash")
                params["passcode"] = SharedHelper.getKey(this@EditProfileUpdated,"passcode")
                // Logs the map with the passcode entry removed. `params - "passcode"` builds a new
                // map, so the returned params still contain it.
                Utilities().print(getTAG(),(params - "passcode").toString())

                return params
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["X-Requested-With"] = "XMLHttpRequest"
                headers["Authorization"] = "Bearer " + SharedHelper.getKey(context, "access_token")
                return headers
            }

        }

        XuberApplication.getInstance()?.addToRequestQueue(updateProfile)

    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE has not been granted yet, and false once it has.
     */
    private fun checkStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED

    }

    private fun goToImageIntent() {
        // The later setMaxCount(1) replaces the 5, so a single photo is picked and
        // onActivityResult reads element 0. The picker also offers its camera option.
        FilePickerBuilder.getInstance()
            .setMaxCount(5)
            .enableCameraSupport(true) //Show camera button
            .setActivityTheme(R.style.LibAppTheme)
            .setMaxCount(1)
            .pickPhoto(this)//start photo intent
    }


    // This method is used to get user previous profile

    private fun getProfile() {
        // Loads the profile with a GET and fills the screen. isInternet here is the reading taken
        // in onLayoutCreated.
        if (isInternet!!) {
            customDialog!!.show()
            val jsonParams = JSONObject()


            // GetProfileRequest is given this activity and an empty JSON object as the body.
            val jsonObjectRequest = GetProfileRequest(this, jsonParams,
                Request.Method.GET,
                "https://203.0.113.24/api/provider/profile", jsonParams, Response.Listener<JSONObject> { response ->

                    val loggedResponse = JSONObject(response.toString())
                    // A copy is logged with passcode removed. The original response, which still
                    // holds the passcode, is what gets stored below.
                    loggedResponse.remove("passcode")
                    Log.e("GetProfile",loggedResponse.toString())


                    customDialog!!.dismiss()
                    SharedHelper.putKey(context, "user_id", response.optString("id"))
                    SharedHelper.putKey(context, "first_name", response.optString("first_name"))
                    SharedHelper.putKey(context, "last_name", response.optString("last_name"))
                    SharedHelper.putKey(context, "picture", response.optString("picture"))
                    SharedHelper.putKey(context, "gender", response.optString("gender"))
                    SharedHelper.putKey(context, "sos", response.optString("sos"))
                    SharedHelper.putKey(context, "refer_code", response.optString("refer_code"))
                    SharedHelper.putKey(context, "wallet_balance", response.optString("wallet_balance"))
                    SharedHelper.putKey(context, "payment_mode", response.optString("payment_mode"))
                    SharedHelper.putKey(context, "currency", response.optString("currency"))
                    SharedHelper.putKey(context, "loggedIn", getString(R.string.True))
                    // The passcode kept here is what the passcode dialogs compare user entries
                    // against.
                    SharedHelper.putKey(context, "passcode",  response.optString("passcode"))
                    // mobile becomes the baseline the save button uses to decide whether a changed
                    // number needs verifying.
                    SharedHelper.putKey(context, "mobile",  response.optString("mobile"))
                    SharedHelper.putKey(context, "picture",  response.optString("avatar"))

                    // Status is stored in Constants. "banned" is displayed as "under review",
                    // giving "Your account is under review".
                    Constants.PROFILE_STATUS = response.optString("status")
                    tvProfileStatus.visibility = View.VISIBLE
                    if (Constants.PROFILE_STATUS == "banned")
                        Constants.PROFILE_STATUS = "under review"
                    tvProfileStatus.text = "Your account is ${Constants.PROFILE_STATUS}"
                    if (response.optJSONObject("service") != null) {
                        val jsonServiceObject = response.optJSONObject("service")
                        val jsonServiceTypeObject =
                            jsonServiceObject?.optJSONObject("service_type")
                        // Both service and service_type are checked, so if either is missing the
                        // service key is left untouched.
                        if (jsonServiceTypeObject != null)
                            SharedHelper.putKey(
                                context,
                                "service",
                                jsonServiceTypeObject.optString("name")
                            )
                    }

                    userGenderValue = if (response.optString("gender") == "1")
                        "Female"
                    else "Male"
                    // updateUI runs last because it reads userGenderValue, which is set just
                    // above.
                    updateUI(response)

                },
                Response.ErrorListener { error ->

                    customDialog!!.dismiss()
                    error.printStackTrace()
                    // ErrorHandler turns the Volley error into the text shown in the snackbar.
                    displayMessage(
                        ErrorHandler.getMessage(
                            error,
                            context!!
                        )
                    )
                })


            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)

        } else {
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }

    /*
* This method is used to update user previous profile to particular view
* */

    private fun updateUI(response: JSONObject) {
        // First and last name are joined by a space into one field, so "Ana" and "Ruiz" become
        // "Ana Ruiz". A missing last name leaves a trailing space.
        etFName.setText(response.optString("first_name") + " " + response.optString("last_name"))
        mobile_no.setText(response.optString("mobile"))
        tvGenderVal.text = userGenderValue
        tvDob.text = response.optString("date_of_birth")
        if(response.optString("emergency_contact") != null) {
            et_emergencyContactNumber!!.setText(response.optString("emergency_contact"))
            // Keeps the loaded contact so the recovery dialog can refuse the same number.
            emergencyCont = response.optString("emergency_contact")
            SharedHelper.putKey(context, "emergency_contact", response.optString("emergency_contact"))
        }
        // The recovery number is shown only when it is neither empty nor "0". Otherwise
        // tvRecoveryNo keeps its layout text.
        if(response.optString("recovery_mobile")!="" && response.optString("recovery_mobile")!=null && response.optString("recovery_mobile")!="0") {
            tvRecoveryNo.text = response.optString("recovery_mobile")

        }
        tvTotalRides.text = response.optString("social_security_number")
        // Picasso loads the avatar into img_profile and shows the placeholder while loading and on
        // failure.
        Picasso.with(context)
            .load(response.optString("avatar"))
            .placeholder(R.drawable.default_pic_placeholder)
            .error(R.drawable.default_pic_placeholder)
            .into(findViewById<ImageView>(R.id.img_profile))

        // Ride count text: rides 42 becomes "42 Lifetime rides". optInt gives 0 when the key is
        // absent.
        tvTotalRides.text = "${response.optInt("rides")} Lifetime rides"
        rbAvgRating.rating = response.optDouble("rating")!!.toFloat()
        // The rating bar's progress drawable is treated as a layer list, and its first two layers
        // are tinted yellow.
        val stars: LayerDrawable = rbAvgRating?.progressDrawable as LayerDrawable
        stars.getDrawable(0).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP)
        // Shows the raw double, so a rating of 4.5 reads "4.5" and 4 reads "4.0".
        tvAvgRating.text = response.optDouble("rating").toString()

        // Built after userGenderValue is known, so the spinner opens on the loaded gender.
        addGenderSpinner()
    }

    /**
     * Shows the text in a short snackbar on rootLay. A null argument throws at the !! before
     * anything is shown.
     */
    fun displayMessage(toastString: String?) {
        utils.print("displayMessage", "" + toastString!!)
        val snackbar = Snackbar.make(findViewById<ConstraintLayout>(R.id.rootLay), toastString, Snackbar.LENGTH_SHORT).setAction("Action", null)
        snackbar.show()

    }

    /**
     * Handles only the photo-picker result. A cancel or a missing intent leaves isImageChanged and
     * the current image as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // photo picked with FilePickerBuilder
            FilePickerConst.REQUEST_CODE_PHOTO
            ->if (resultCode == Activity.RESULT_OK && data != null) {
                // Set before the image loads, so the next save takes the multipart path whether or
                // not the bitmap arrives.
                isImageChanged = true
                photoPaths = ArrayList()
                photoPaths!!.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"))
                // Only the first Uri is used. It is converted to a file path for Glide.
                uploadImage(ContentUriUtils.getFilePath(this, photoPaths!![0]))
            }
        }
    }

    /**
     * Decodes the file into a bitmap with Glide and puts it in img_profile, where getByteData
     * reads it at save time.
     */
    private fun uploadImage(compressedFilePath: String?) {
        Glide.with(this).asBitmap().load(compressedFilePath).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                img_profile!!.setImageBitmap(bitmap)
            }
        })
    }


    /**
     * IonCompressListners callback. It shows the compressed file in img_profile the same way
     * uploadImage does.
     */
    override fun onExecuteResult(compressedFilePath: String) {
        Glide.with(this).asBitmap().load(compressedFilePath).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                img_profile!!.setImageBitmap(bitmap)
            }
        })
    }


    /**
     * Collects the old and new passcode. The positive button is wired in the show listener so that
     * failed checks keep the dialog open.
     */
    private fun showPasscodeDialog() {
        val inflater = layoutInflater
        val changeStatusDialogView = inflater.inflate(R.layout.enter_passcode_dialog, null)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(getString(R.string.text_update_passcode))
        dialog.setCancelable(false)

        dialog.setMessage("")
        val oldPasscode = changeStatusDialogView.findViewById<EditText>(R.id.etOldPasscode)
        val newPasscode = changeStatusDialogView.findViewById<EditText>(R.id.etNewPasscode)

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.text_send), null as DialogInterface.OnClickListener?)
        dialog.setOnShowListener(PasscodeDialogShowListener(this, oldPasscode, newPasscode))
        // Cancel closes the dialog without changing anything.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.text_cancel), PasscodeDialogCancelListener())
        dialog.setView(changeStatusDialogView)
        dialog.show()
    }

    /**
     * Empty negative-button handler. The dialog still closes when the button is pressed.
     */
    private inner class ShowPasscodeCancelListener() : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {


        }
    }

    /**
     * Validates in order: old passcode present, both passcodes exactly 4 characters after
     * trimming, old passcode equal to the stored one, device online, new passcode different from
     * old. Old "1234" with new "123" fails the length rule. "1234" with "1234" is refused as the
     * same.
     */
    private inner class PasscodeShowListener(private val dialog: AlertDialog, private val oldPasscode: EditText, private val newPasscode: EditText) :
        DialogInterface.OnShowListener {


        override fun onShow(dialogInterface: DialogInterface) {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener(View.OnClickListener { v ->
                if (oldPasscode.text.toString().trim { it <= ' ' } == "") {
                    showToast(getString(R.string.enter_old_passcode), this@EditProfileUpdated)
                } else if (newPasscode.text.toString().trim { it <= ' ' }.length != 4 || oldPasscode.text.toString().trim { it <= ' ' }.length != 4) {
                    showToast(getString(R.string.msg_passcode_should_be_of_4_digits), this@EditProfileUpdated)
                } else if (oldPasscode.text.toString().trim() != SharedHelper.getKey(this@EditProfileUpdated, "passcode")) {
                    showToast(getString(R.string.text_wrong_passcode), this@EditProfileUpdated)
                } else {
                    helper = ConnectionHelper(context)
                    isInternet = helper!!.isConnectingToInternet


                    if (isInternet!!) {
                        if(oldPasscode.text.toString().trim() == newPasscode.text.toString().trim()) {
                            showToast("New Passcode cannot be same.", this@EditProfileUpdated)
                        }else {
                            // Only the trimmed new passcode goes on to the OTP request. The old
                            // one is not sent to the server.
                            sendOtpToUpdatePasscode(newPasscode.text.toString().trim())
                        }
                    } else {
                        displayMessage(getString(R.string.something_went_wrong_net));
                    }
                }
            })

        }
    }

    //Send otp to update passcode
    internal fun sendOtpToUpdatePasscode(passcode: String) {
        // Requests an OTP for the number currently in mobile_no, with match field "mobile", before
        // a passcode change. The new passcode is carried in the closure until the OTP is entered.
        val loadingDialog = CustomDialog(getMActivity())
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        val jsonParams2 = JSONObject()
        jsonParams2.put("mobile", mobile_no.text.toString())
        jsonParams2.put("match_field", "mobile")
        Utilities().print(getTAG(), jsonParams2.toString())

        val sendOtpRequest = object : SendOtpPasscodeRequest(this, jsonParams2, loadingDialog, passcode,
                Request.Method.POST,
                "https://203.0.113.24/api/provider/otp/before/update_profile",
                jsonParams2, Response.Listener<JSONObject> {
            loadingDialog.dismiss()
            Log.e(TAG, "response " + it)
            val message = it.optString("message")
            showToast(message, getMActivity())
            Utilities().closeKeyboard(getMActivity())
            if (it.optInt("code") == 200) {
                // The OTP is turned into text, and the new passcode travels with it to the entry
                // dialog.
                openOtpForUpdatePasscode(passcode, it.optJSONObject("data").optInt("otp").toString())
            }


        }, Response.ErrorListener {

            loadingDialog.dismiss()
            val networkResponse = it?.networkResponse
            if (networkResponse?.data != null) {
                try {
                    val res = String(
                            networkResponse.data, charset("UTF-8"))
                    val json = JSONObject(res)
                    // Same status mapping as in sendOtpToUpdateMobile. A non-JSON body still ends
                    // in the outer catch.
                    if (networkResponse.statusCode == 400||networkResponse.statusCode == 405||networkResponse.statusCode == 500) {
                        try {
                            displayMessage(json.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                    } else if (networkResponse.statusCode == 401) {
                        // no message is shown for unauthorized requests
                    } else if (networkResponse.statusCode == 422) {

                        val str = XuberApplication.trimMessage(String(networkResponse.data, charset("UTF-8")))
                        if (!(str == "" || str == null))
                            displayMessage(str)
                        else
                            displayMessage(getString(R.string.please_try_again))

                    } else if (networkResponse.statusCode == 503) {
                        displayMessage(getString(R.string.server_down))
                    } else {
                        displayMessage(getString(R.string.please_try_again))
                    }


                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                    e.printStackTrace()
                }

            } else {
                displayMessage(getString(R.string.please_try_again))
            }

        }) {

            // Same decoding as the other requests. A parse failure is reported through the error
            // listener.
            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {

                try {

                    val json = String(
                            response.data,
                            charset(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET))
                    )
                    return Response.success(
                            JSONObject(json),
                            HttpHeaderParser.parseCacheHeaders(response)
                    )
                } catch (e: UnsupportedEncodingException) {
                    return Response.error(ParseError(e))
                } catch (je: JSONException) {
                    return Response.error(ParseError(je))
                }


            }
        }
        XuberApplication.getInstance()!!.addToRequestQueue(sendOtpRequest)

    }

    /**
     * Dialog for the passcode-change OTP. Its show listener receives the entry field and the new
     * passcode.
     */
    private fun openOtpForUpdatePasscode(passcode: String, otp: String) {
        val inflater = getLayoutInflater()
        val changeStatusDialogView = inflater.inflate(R.layout.enter_recovery_otp_dialog, null)
        val dialog = AlertDialog.Builder(getMActivity()!!).create()
        dialog.setTitle(context!!.resources.getString(R.string.text_otp_verification))
        dialog.setCancelable(false)

        dialog.setMessage(context!!.resources.getString(R.string.msg_enter_otp_to_verify))
        val etOtp = changeStatusDialogView.findViewById<EditText>(R.id.etAddRecoveryOtp)

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context!!.resources.getString(R.string.text_verified), null as DialogInterface.OnClickListener?)
        dialog.setOnShowListener(PasscodeOtpDialogShowListener(this, etOtp, passcode))
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context!!.resources.getString(R.string.text_cancel), PasscodeDismissListener())
        dialog.setView(changeStatusDialogView)
        dialog.show()


    }

    /**
     * Empty negative-button handler for the passcode OTP dialog.
     */
    private inner class OtpUpdatePasscodeCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {


        }
    }

    /**
     * Show listener for the passcode OTP. It keeps the dialog open on a blank entry, and
     * otherwise, when online, calls updatePasscode with the trimmed OTP.
     */
    private inner class OtpUpdatePasscodeShowListener(private val dialog: AlertDialog, private val comments: EditText, private val passcode: String) :
        DialogInterface.OnShowListener {


        override fun onShow(dialogInterface: DialogInterface) {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener(View.OnClickListener { v ->
                if (comments.text.toString().trim { it <= ' ' } == "") {
                    showToast(getString(R.string.enter_otp), this@EditProfileUpdated)
                } else {
                    helper = ConnectionHelper(context)
                    isInternet = helper!!.isConnectingToInternet

                    if (isInternet!!) {
                        updatePasscode(passcode, comments.text.toString().trim())

                    } else {
                        displayMessage(getString(R.string.something_went_wrong_net));
                    }
                }
            })

        }
    }

    //Update Passcode
    internal fun updatePasscode(passcode: String, otp: String) {
        // Posts the new passcode with the OTP. Only a body code of 200 replaces the stored
        // passcode. Any exception thrown while building or queuing the request is printed and
        // swallowed, with no message shown.
        try {
            // Relies on the connectivity value its caller has just refreshed.
            if (isInternet!!) {
                customDialog!!.show()
                val jsonParams2 = JSONObject()
                jsonParams2.put("passcode", passcode)
                jsonParams2.put("otp", otp)
                val jsonRequest = object : UpdatePasscodeRequest(this, jsonParams2, passcode,
                        Request.Method.POST,
                        "https://203.0.113.24/api/provider/profile/passcode",
                        jsonParams2, Response.Listener<JSONObject> {
                    Log.e("updatePasscode", it.toString())
                    customDialog!!.dismiss()
                    val message = it.optString("message")
                    showToast(message, getMActivity())
                    if (it.optInt("code") == 200)
                        // After this write, openPasscodeDialog and the change dialog both expect
                        // the new value.
                        SharedHelper.putKey(context, "passcode", passcode)

                }, Response.ErrorListener {
                    customDialog!!.dismiss()
                    it.printStackTrace()
                    displayMessage(ErrorHandler.getMessage(it, context!!))
                }) {

                    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {

                        try {

                            val json = String(
                                    response.data,
                                    charset(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET))
                            )
                            return Response.success(
                                    JSONObject(json),
                                    HttpHeaderParser.parseCacheHeaders(response)
                            )

                        } catch (e: UnsupportedEncodingException) {
                            return Response.error(ParseError(e))
                        } catch (je: JSONException) {
                            return Response.error(ParseError(je))
                        }


                    }
                }
                XuberApplication.getInstance()?.addToRequestQueue(jsonRequest)
            } else {
                displayMessage(getString(R.string.something_went_wrong_net))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    //Recovery number dialog
    private fun openRecoveryNo() {
        // Dialog for entering a recovery number. Its checks and its send step sit in a show
        // listener so that bad input keeps it open.
        val inflater = layoutInflater
        val changeStatusDialogView = inflater.inflate(R.layout.enter_recovery_dialog, null)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(getString(R.string.msg_add_update_your_recovery_number))
        dialog.setCancelable(false)

        val recoveryPhoneNo = changeStatusDialogView.findViewById<EditText>(R.id.etRecoveryPhoneNo)

        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.text_verify),
            null as DialogInterface.OnClickListener?
        )
        dialog.setOnShowListener(
            com.garriza.drivilldriver.activity.RecoveryNoShowListener(
                this,
                recoveryPhoneNo
            )
        )
        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.text_cancel),
            com.garriza.drivilldriver.activity.RecoveryNoCancelListener()
        )
        dialog.setView(changeStatusDialogView)
        dialog.show()
    }

    /**
     * Empty negative-button handler for the recovery dialog.
     */
    private inner class RecoveryNoCancelListener() : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {


        }
    }

    /**
     * Show listener for the recovery dialog. It requires a non-blank entry of exactly 10 trimmed
     * characters before comparing it with the other known numbers.
     */
    private inner class RecoveryNoShowListener(private val dialog: AlertDialog, private val recoveryPhoneNo: EditText) :
        DialogInterface.OnShowListener {


        override fun onShow(dialogInterface: DialogInterface) {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener(View.OnClickListener { v ->
                if (recoveryPhoneNo.text.toString().trim { it <= ' ' } == "") {
                    showToast(getString(R.string.enter_mobile_no), this@EditProfileUpdated)
                } else if (recoveryPhoneNo.text.toString().trim().length != 10) {
                    showToast(getString(R.string.digits_10_validation), this@EditProfileUpdated)
                } else {
                    // A recovery number must differ from the stored mobile, the recovery number
                    // already shown and the loaded emergency contact. Any match is reported as
                    // already taken.
                    if (recoveryPhoneNo?.text.toString() != SharedHelper.getKey(context, "mobile") && recoveryPhoneNo?.text.toString() != tvRecoveryNo.text.toString() && recoveryPhoneNo?.text.toString() != emergencyCont) {
                        helper = ConnectionHelper(context)
                        isInternet = helper!!.isConnectingToInternet
                        if (isInternet!!) {
                            addUpdateRecoveryNumber(recoveryPhoneNo.text.toString().trim())

                        } else {
                            displayMessage(getString(R.string.something_went_wrong_net));
                        }
                    } else {
                        showToast("Phone number is already taken", this@EditProfileUpdated)
                    }
                }
            })

        }
    }

    //Send an OTP for adding the recovery number
    internal fun addUpdateRecoveryNumber(mobile: String) {
        // Asks the server to send an OTP to the proposed recovery number. A body code of 200
        // closes the keyboard and opens the entry dialog with that number.
        val mActivity = getMActivity()!!
        val loadingDialog = CustomDialog(mActivity)
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        val jsonParams2 = JSONObject()
        jsonParams2.put("mobile", mobile)

        val sendOtpRequest = object : AddUpdateRecoveryNumberRequest(this, jsonParams2, loadingDialog, mobile,
                Request.Method.POST,
                "https://203.0.113.24/api/provider/send/otp_for_recover_phone_add",
                jsonParams2, Response.Listener<JSONObject> {
            loadingDialog.dismiss()
            Log.e(TAG, "response " + it)

            val message = it.optString("message")
            val mActivity = getMActivity()!!
            showToast(message, mActivity)
            if (it.optInt("code") == 200) {
                Utilities().closeKeyboard(this@EditProfileUpdated)
                openOtpForRecoveryNo(mobile, it.optJSONObject("data").optInt("otp"))
            }


        }, Response.ErrorListener {

            loadingDialog.dismiss()
            val networkResponse = it?.networkResponse
            if (networkResponse?.data != null) {
                try {
                    var res = String(
                            networkResponse.data, charset("UTF-8"))
                    val json = JSONObject(res)
                    // Same status mapping as the other OTP requests: 401 stays silent, and 422
                    // uses the trimmed validation text.
                    if (networkResponse.statusCode == 400||networkResponse.statusCode == 405||networkResponse.statusCode == 500) {
                        try {
                            displayMessage(json.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                    } else if (networkResponse.statusCode == 401) {
                        // no message is shown for unauthorized requests
                    } else if (networkResponse.statusCode == 422) {

                        var str = XuberApplication.trimMessage(String(networkResponse.data, charset("UTF-8")))
                        if (!(str == "" || str == null))
                            displayMessage(str)
                        else
                            displayMessage(getString(R.string.please_try_again))

                    } else if (networkResponse.statusCode == 503) {
                        displayMessage(getString(R.string.server_down))
                    } else {
                        displayMessage(getString(R.string.please_try_again))
                    }


                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                    e.printStackTrace()
                }

            } else {
                displayMessage(getString(R.string.please_try_again))
            }

        }) {

            // Same decoding as the other requests: header charset or PROTOCOL_CHARSET, and
            // ParseError on failure.
            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {

                try {

                    val json = String(
                            response.data,
                            charset(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET))
                    )
                    return Response.success(
                            JSONObject(json),
                            HttpHeaderParser.parseCacheHeaders(response)
                    )
                } catch (e: UnsupportedEncodingException) {
                    return Response.error(ParseError(e))
                } catch (je: JSONException) {
                    return Response.error(ParseError(je))
                }


            }
        }
        XuberApplication.getInstance()!!.addToRequestQueue(sendOtpRequest)

    }


    //Recovery no otp
    private fun openOtpForRecoveryNo(mobile: String, otp: Int) {
        // Dialog for the recovery-number OTP. Its show listener receives the entry field and the
        // number being added.
        val inflater = getLayoutInflater()
        val changeStatusDialogView = inflater.inflate(R.layout.enter_recovery_otp_dialog, null)
        val dialog = AlertDialog.Builder(getMActivity()!!).create()
        dialog.setTitle(context!!.resources.getString(R.string.text_otp_verification))
        dialog.setCancelable(false)

        dialog.setMessage(context!!.resources.getString(R.string.msg_enter_otp_to_verify))
        val etOtp = changeStatusDialogView.findViewById<EditText>(R.id.etAddRecoveryOtp)

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context!!.resources.getString(R.string.text_verify), null as DialogInterface.OnClickListener?)
        dialog.setOnShowListener(RecoveryOtpDialogShowListener(this, etOtp, mobile))
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context!!.resources.getString(R.string.text_cancel), RecoveryOtpDismissListener())
        dialog.setView(changeStatusDialogView)
        dialog.show()


    }

    /**
     * Empty negative-button handler for the recovery OTP dialog.
     */
    private inner class OtpRecoveryNoCancelListener() : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {


        }
    }

    /**
     * Sends the untrimmed OTP and the number to otpVerification once the entry is non-blank and
     * the device is online. A blank entry keeps the dialog open.
     */
    private inner class OtpRecoveryNoShowListener(private val dialog: AlertDialog, private val comments: EditText, private val mobile: String) :
        DialogInterface.OnShowListener {


        override fun onShow(dialogInterface: DialogInterface) {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener(View.OnClickListener { v ->
                if (comments.text.toString().trim { it <= ' ' } == "") {
                    showToast(getString(R.string.enter_otp), this@EditProfileUpdated)
                } else {
                    helper = ConnectionHelper(context)
                    isInternet = helper!!.isConnectingToInternet

                    if (isInternet!!) {
                        otpVerification(mobile, comments.text.toString())

                    } else {
                        displayMessage(getString(R.string.something_went_wrong_net));
                    }
                }
            })

        }
    }


    //Verify the recovery number OTP with the server
    internal fun otpVerification(mobile: String, otp: String) {
        // Confirms the recovery-number OTP. On success the number appears in tvRecoveryNo, and the
        // save requests then send it as recovery_mobile when it is 10 characters long.
        val loadingDialog = CustomDialog(getMActivity())
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        val jsonParams2 = JSONObject()
        jsonParams2.put("mobile", mobile)
        jsonParams2.put("otp", otp)
        val verifyOtpRequest = object : OtpVerificationRequest(this, jsonParams2, loadingDialog, mobile,
                Request.Method.POST,
                "https://203.0.113.24/api/provider/add/recovery/mobile",
                jsonParams2, Response.Listener<JSONObject> {
            loadingDialog.dismiss()
            Log.e(TAG, "response " + it)
            val message = it.optString("message")
            showToast(message, getMActivity())
            // Only a body code of 200 changes anything. Otherwise the server's message is the only
            // feedback.
            if (it.optInt("code") == 200) {
                if (mDialogInterface != null)
                    mDialogInterface?.dismiss()
                if (tvRecoveryNo != null) {
                    tvRecoveryNo.text = mobile
                }
            }


        }, Response.ErrorListener {

            loadingDialog.dismiss()
            val networkResponse = it?.networkResponse
            if (networkResponse?.data != null) {
                try {
                    var res = String(
                            networkResponse.data, charset("UTF-8"))
                    val json = JSONObject(res)
                    if (networkResponse.statusCode == 400||networkResponse.statusCode == 405||networkResponse.statusCode == 500) {
                        try {
                            displayMessage(json.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                    } else if (networkResponse.statusCode == 401) {
                        // no message is shown for unauthorized requests
                    } else if (networkResponse.statusCode == 422) {

                        var str = XuberApplication.trimMessage(String(networkResponse.data, charset("UTF-8")))
                        if (!(str == "" || str == null))
                            displayMessage(str)
                        else
                            displayMessage(getString(R.string.please_try_again))

                    } else if (networkResponse.statusCode == 503) {
                        displayMessage(getString(R.string.server_down))
                    } else {
                        displayMessage(getString(R.string.please_try_again))
                    }


                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                    e.printStackTrace()
                }

            } else {
                displayMessage(getString(R.string.please_try_again))
            }

        }) {

            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {

                try {

                    val json = String(
                            response.data,
                            charset(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET))
                    )
                    return Response.success(
                            JSONObject(json),
                            HttpHeaderParser.parseCacheHeaders(response)
                    )
                } catch (e: UnsupportedEncodingException) {
                    return Response.error(ParseError(e))
                } catch (je: JSONException) {
                    return Response.error(ParseError(je))
                }


            }
        }
        XuberApplication.getInstance()!!.addToRequestQueue(verifyOtpRequest)

    }


    //Verifying match otp
    internal fun matchOtpVerifyUpdate(mobile: String, otp: String, tvTextView: EditText?,matchField: String) {
        // Confirms the OTP for a new mobile or emergency number. It records the outcome in the
        // labels, in SharedHelper and in the verified flags.
        val loadingDialog = CustomDialog(getMActivity())
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        val jsonParams2 = JSONObject()
        jsonParams2.put("mobile", mobile)
        jsonParams2.put("otp", otp)
        jsonParams2.put("match_field", matchField)
        Utilities().print(getTAG(),jsonParams2.toString())

        val matchOtpRequest = object : MatchOtpVerifyUpdateRequest(this, jsonParams2, loadingDialog, matchField, tvTextView!!, mobile,
                Request.Method.POST,
                "https://203.0.113.24/api/provider/match_otp",
                jsonParams2, Response.Listener<JSONObject> {
            loadingDialog.dismiss()
            Log.e(TAG, "response " + it)
            val message = it.optString("message")
            showToast(message, getMActivity())
            if (it.optInt("code") == 200) {
                    // matchField picks which label turns to Verified and which SharedHelper key
                    // stores the field's current text. Storing mobile this way also satisfies the
                    // save button's equality check.
                    if(matchField == "mobile") {
                        tvVerifyMobile.visibility = View.VISIBLE
                        tvVerifyMobile.text = context!!.resources.getString(R.string.text_verified)
                        SharedHelper.putKey(context, "mobile", mobile_no?.text.toString())
                    }
                    else if(matchField == "emergency_contact") {
                        tvVerifyEmergency.visibility = View.VISIBLE
                        tvVerifyEmergency.text = context!!.resources.getString(R.string.text_verified)
                        SharedHelper.putKey(context, "emergency_contact", et_emergencyContactNumber?.text.toString())
                    }

                // The flag is chosen by tag, which each verify button sets together with its match
                // field, so the two agree.
                if(tag == "mobile") {
                    isMobileVerified = true
                }
                else {
                    isEmergencyVerified = true
                }
                // Writes the verified number back into the field that was checked.
                tvTextView?.setText(mobile)
            }


        }, Response.ErrorListener {

            loadingDialog.dismiss()
            val networkResponse = it?.networkResponse
            if (networkResponse?.data != null) {
                try {
                    var res = String(
                            networkResponse.data, charset("UTF-8"))
                    val json = JSONObject(res)
                    // Same status mapping as sendOtpToUpdateMobile. A failed check leaves the
                    // labels and flags unchanged.
                    if (networkResponse.statusCode == 400||networkResponse.statusCode == 405||networkResponse.statusCode == 500) {
                        try {
                            displayMessage(json.optString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e.printStackTrace()
                        }

                    } else if (networkResponse.statusCode == 401) {
                        // no message is shown for unauthorized requests
                    } else if (networkResponse.statusCode == 422) {

                        var str = XuberApplication.trimMessage(String(networkResponse.data, charset("UTF-8")))
                        if (!(str == "" || str == null))
                            displayMessage(str)
                        else
                            displayMessage(getString(R.string.please_try_again))

                    } else if (networkResponse.statusCode == 503) {
                        displayMessage(getString(R.string.server_down))
                    } else {
                        displayMessage(getString(R.string.please_try_again))
                    }


                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                    e.printStackTrace()
                }

            } else {
                displayMessage(getString(R.string.please_try_again))
            }

        }) {



            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {

                try {

                    val json = String(
                            response.data,
                            charset(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET))
                    )
                    return Response.success(
                            JSONObject(json),
                            HttpHeaderParser.parseCacheHeaders(response)
                    )

                } catch (e: UnsupportedEncodingException) {
                    return Response.error(ParseError(e))
                } catch (je: JSONException) {
                    return Response.error(ParseError(je))
                }


            }
        }
        XuberApplication.getInstance()!!.addToRequestQueue(matchOtpRequest)

    }

    /**
     * Layout whose views the synthetic properties throughout this class refer to.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_edit_profile
    }

    /**
     * Empty, so no rationale is shown before permissions are requested again.
     */
    override fun onRationaleShouldBeShown() {}

}
