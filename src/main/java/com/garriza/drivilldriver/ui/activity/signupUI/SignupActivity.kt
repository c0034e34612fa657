/*
 * Runs the first driver signup screen. It collects a profile photo, name, phone, birth date,
 * gender, a payment withdrawal method and two certificate images with their dates and numbers,
 * then posts them all as one multipart registration. The phone must first pass an OTP round trip:
 * sendOTPApi asks for a code, showEnterOTPDialog collects it, and authenticateOTPApi marks the
 * number verified and stores it. The etPhone watcher drops that state whenever the text stops
 * matching the stored number. Images come through a permission request whose callback reads two
 * click flags to pick a picker, and checkValidation gates signUpAPI.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.hbb20.CountryCodePicker
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.CommonUtils
import com.garriza.drivilldriver.Utilities.DateConvertor
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.Utilities.PermissionHelper
import com.garriza.drivilldriver.Utilities.PreferenceHandler
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.Utilities.Utils
import com.garriza.drivilldriver.dialog.IonCompressListners
import com.garriza.drivilldriver.dialog.Popup
import com.garriza.drivilldriver.model.CancelData
import com.garriza.drivilldriver.pojo.PaymentWithdrawal
import com.garriza.drivilldriver.ui.activity.TermsConditions
import com.garriza.drivilldriver.ui.activity.permission.ConnectionHelperUtil

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_signup_basic.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Serves as its own click listener, permission callback (granted, notGranted,
 * onRationaleShouldBeShown) and compression listener (onExecuteResult). The layout comes from
 * getLayoutId, and setup happens in onLayoutCreated.
 */
class SignupActivity : BaseActivity(), View.OnClickListener,
    PermissionHelper.PermissionCallBack, IonCompressListners {

    /**
     * Profile photo Uris returned under FilePickerConst.REQUEST_CODE_PHOTO; only the first entry
     * is turned into selectedFile.
     */
    private var photoPaths: ArrayList<Uri>?=null
    /**
     * Connectivity is sampled once in init. sendOTPApi, authenticateOTPApi and the final submit
     * all test this snapshot, not the live network state.
     */
    private var isInternet: Boolean = false
    /**
     * Shared with dateSetListener and updateDateInView, so whatever this calendar holds is what
     * tv_birthdate shows. The certificate pickers also reassign it when they open, but their own
     * listeners never write to it.
     */
    private var cal = Calendar.getInstance()
    /**
     * Code sent as the "gender" part; it stays "0" until setGender replaces it.
     */
    private var genderType: String="0"
    /**
     * All three are requested together before any image picker opens, whichever image view was
     * tapped.
     */
    private val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Filled asynchronously by GetToken. Until the Firebase success callback runs it stays empty,
     * and signUpAPI sends whatever it holds at submit time.
     */
    private var device_token: String = ""
    private var device_UDID: String? = null
    /**
     * Set to true in onLayoutCreated; signUpAPI builds and sends nothing while it is false.
     */
    private var isActivityVisible: Boolean = false
    /**
     * Profile image file. checkValidation refuses to go on while it is null, and signUpAPI uploads
     * it as the "avatar" part.
     */
    private var selectedFile: File? = null
    private lateinit var permissionHelper: PermissionHelper
    /**
     * Holds the open gender popup so openGenderPopUp can dismiss it before showing a new one,
     * keeping at most one on screen.
     */
    private var popUpWindow: Popup? = null
    private var device_id: String? = ""
    /**
     * Sent as the "commission" part: "1" when the radio labelled with the service charge string is
     * checked, "2" for any other choice and by default.
     */
    private var usertypeCheck: String = "2"
    /**
     * Sent as "agree_terms_and_cond"; nothing in this class assigns it after this initial "0".
     */
    private var termsCheck = "0"
    private var customDialog: CustomDialog? = null
    private var enlishmentFile: File? = null
    /**
     * Uris from the picker started with request code 134. checkValidation requires a non-empty
     * list with a non-null first entry, and signUpAPI uploads that first entry.
     */
    private var photoPathsCertificate: kotlin.collections.ArrayList<Uri>?=null
    /**
     * Same contract as photoPathsCertificate, but for request code 135 and the registration card
     * image.
     */
    private var photoPathsCardCertificate: kotlin.collections.ArrayList<Uri>? = null
    private var datePickerDialog:DatePickerDialog? = null
    /**
     * These two flags record which image view was tapped before permissions were requested;
     * granted() reads them to choose the picker. With both false, the profile picker runs.
     */
    private var isCertificateClicked: Boolean = false
    private var isRegistrationCardClicked: Boolean = false
    /**
     * Sent as "provider_id". It is empty on the first submit and holds the server id after a
     * successful registration.
     */
    private var providerId = ""
    /**
     * True only after authenticateOTPApi succeeds, or when the phone text equals the number stored
     * under "mobile". checkValidation blocks submission while it is false.
     */
    private var isOtpVerified = false

    /**
     * Builds its own Calendar so that picking this date leaves the shared cal, and so the birth
     * date, untouched. monthOfYear is zero-based like Calendar.MONTH, so it is passed straight
     * through. The US locale gives a two-digit day, the full English month name and a four-digit
     * year.
     */
    private val dateSetListenerCertificate = DatePickerDialog.OnDateSetListener {  view,year,monthOfYear,dayOfMonth->
        val myCalendar = Calendar.getInstance()
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        val myFormat = "dd MMMM yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        tv_enlistment_date.text = sdf.format(myCalendar.time)
    }

    /**
     * Same handling as dateSetListenerCertificate, but it writes the registration card expiry date
     * label.
     */
    private val dateSetListenerCardDate = DatePickerDialog.OnDateSetListener {  view,year,monthOfYear,dayOfMonth->
        val myCalendar = Calendar.getInstance()
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        val myFormat = "dd MMMM yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        tv_registration_card_date.text = sdf.format(myCalendar.time)
    }

    /**
     * Writes into the shared cal rather than a local one, because updateDateInView formats cal
     * into tv_birthdate, and signUpAPI later reads that text back.
     */
    private val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, monthOfYear)
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateDateInView()
    }

    /**
     * Routes taps by view id. Only btn_next_signup leads to submission, and only through
     * checkValidation.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_next_signup->{
                checkValidation()
            }

            R.id.tv_enlistment_date -> {
                // Resets cal to now, so the earliest selectable day is today and the latest is
                // five years ahead. This restricts these dates to today or later.
                cal = Calendar.getInstance()
                datePickerDialog = DatePickerDialog(this, dateSetListenerCertificate,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )
                datePickerDialog?.datePicker?.minDate = cal.timeInMillis
                val calender = Calendar.getInstance()
                calender.add(Calendar.YEAR, 5)
                datePickerDialog?.datePicker?.maxDate = calender.timeInMillis
                datePickerDialog?.show()
            }

            R.id.tv_registration_card_date -> {
                cal = Calendar.getInstance()
                datePickerDialog = DatePickerDialog(this, dateSetListenerCardDate,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )
                datePickerDialog?.datePicker?.minDate = cal.timeInMillis
                val calender = Calendar.getInstance()
                calender.add(Calendar.YEAR, 5)
                datePickerDialog?.datePicker?.maxDate = calender.timeInMillis
                datePickerDialog?.show()
            }

            R.id.img_profile->{
                // Clearing both flags makes granted() open the profile photo picker rather than a
                // certificate picker.
                isCertificateClicked = false
                isRegistrationCardClicked = false
                permissionHelper.getPermission(permission)
            }

            R.id.tv_selectDOB->{
                // The picker opens on the day exactly 18 years before today, and that same instant
                // becomes maxDate, so no later birth date can be chosen. This enforces a minimum
                // age of 18.
                cal = Calendar.getInstance()
                cal.add(Calendar.YEAR, -18)
                datePickerDialog = DatePickerDialog(this, dateSetListener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )
                datePickerDialog?.datePicker?.maxDate = cal.timeInMillis
                datePickerDialog?.show()
            }

            R.id.tv_gender -> {
                openGenderPopUp()
            }

            R.id.tv_verifyOTP->{
                // Acts only while the label reads "Verify". Once the watcher or authenticateOTPApi
                // sets it to "Verified", taps do nothing.
                if (tv_verifyOTP.text.toString() == "Verify") {
                    // A leading zero is dropped from 11-character input, for example "01234567890"
                    // becomes "1234567890". The setText call re-runs the etPhone watcher, which
                    // updates the label for the shortened number.
                    if (etPhone.text.toString().length == 11) {
                        if (etPhone.text.toString()[0] == '0') {
                            etPhone.setText(etPhone.text.toString().substring(1))
                        }
                    }
                    if (etPhone.text.toString().trim().isEmpty()) {
                        hideKeyboard(mActivity!!)
                        showSnackBar("Please enter phone number",llRetrieveParent)
                        return
                    } else if (etPhone.text.toString().trim().length < 10) {
                        hideKeyboard(mActivity!!)
                        showSnackBar("Phone number should be off 10 digits",llRetrieveParent)
                        return
                    } else {
                        sendOTPApi(etPhone.text.toString().trim())
                    }
                }
            }
        }
    }

    /**
     * Fetches the Firebase token and the device UDID in two separate try blocks, so a synchronous
     * failure in the first still lets the second run. Only the success listener is attached, so a
     * task that fails later leaves device_token empty.
     */
    private fun GetToken() {
        try {
            val instanceID = FirebaseInstanceId.getInstance()
            instanceID.instanceId
                .addOnSuccessListener( object:OnSuccessListener<InstanceIdResult>{
                    override fun onSuccess(instanceIdResult: InstanceIdResult) {
                        //Get new Instance ID token
                        device_token = instanceIdResult.token
                        // Cached under "device_token"; on success signUpAPI overwrites this key
                        // with the token returned by the server.
                        SharedHelper.putKey(applicationContext, "device_token", "" + device_token)
                        Utilities().print(TAG, "GCMRegistrationToken: $device_token")
                    }


                })
        } catch (e: Exception) {
            // Reached only if getInstance or instanceId throws synchronously; the fallback text is
            // then what signup sends.
            device_token = "COULD NOT GET FCM TOKEN"
            Utilities().print(TAG, "Failed to complete token refresh")
        }

        try {
            // getDeviceToken belongs to the base class. On failure a fixed fallback string is
            // stored, and the stack trace is printed for logs.
            device_UDID = getDeviceToken()
            Utilities().print(TAG, "Device UDID:$device_UDID")
        } catch (e: Exception) {
            device_UDID = "COULD NOT GET UDID"
            e.printStackTrace()
            Utilities().print(TAG, "Failed to complete device UDID")
        }
    }

    /**
     * Shows a non-cancelable prompt for the code sent by sendOTPApi. SEND passes the typed text to
     * authenticateOTPApi once it has at least four trimmed characters; otherwise it shows a toast.
     */
    private fun showEnterOTPDialog(number:String,otp:String) {
        val li = layoutInflater
        val promptsView = li.inflate(R.layout.enter_otp_dialog, null)
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle("OTP verification")
        alertDialog.setCancelable(false)
        alertDialog.setMessage("Enter received OTP")
        // Looked up on the inflated layout before setView, so the button listeners can read the
        // typed code.
        val etComments = promptsView.findViewById<EditText>(R.id.etComments);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"SEND",DialogInterface.OnClickListener{ dialog, which ->
            if (etComments.text.toString().trim().length<4){
                showToast("OTP should be off 4 digits",this)
            }else {
                dialog.dismiss()
                authenticateOTPApi(number, etComments.text.toString())
            }
        })
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        alertDialog.setView(promptsView)
        alertDialog.show()
    }

    /**
     * Order matters here. customDialog and permissionHelper must exist before init, because the
     * image click listeners set up there call permissionHelper, and the OTP calls show
     * customDialog.
     */
    override fun onLayoutCreated() {

        customDialog = CustomDialog(this)
        customDialog?.setCancelable(false)
        permissionHelper = PermissionHelper(mActivity, this)
        isActivityVisible = true
        init()

        iv_back.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

         // cal still holds the instance made at field initialization, so this pre-fills the birth
         // date label with the date 18 years before today.
         cal.add(Calendar.YEAR, -18)
        updateDateInView()

        // Started during setup so the asynchronous Firebase token is likely to have arrived before
        // the user submits.
        GetToken()

        // Keeps the verify label and isOtpVerified in step with the phone text on every edit,
        // including the leading-zero strip done in code.
        etPhone.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The "mobile" key is written by authenticateOTPApi on success. A number that was
                // verified earlier is therefore shown as "Verified" again with no new OTP, and any
                // other text clears isOtpVerified.
                if (etPhone.text.toString().trim() != SharedHelper.getKey(mActivity,"mobile")) {
                    isOtpVerified = false
                    // "Verify" appears only at 10 or more characters. INVISIBLE, unlike GONE,
                    // hides the label but keeps its space in the layout.
                    if (etPhone.text.toString().length >= 10) {
                        tv_verifyOTP.text = "Verify"
                        tv_verifyOTP.visibility = View.VISIBLE
                    }else{
                        tv_verifyOTP.visibility = View.INVISIBLE
                    }
                } else {
                    tv_verifyOTP.text = "Verified"
                    tv_verifyOTP.visibility = View.VISIBLE
                    if (!isOtpVerified) {
                        isOtpVerified = true
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Wires the remaining widgets: country picker, default commission radio, terms link, payment
     * spinner and the four certificate image click targets.
     */
    fun init() {
        // Connectivity is read once here; later network calls rely on this value.
        isInternet = ConnectionHelperUtil.isConnected(this)

        device_id = CommonUtils.getDeviceId()
        val ccp = findViewById<View>(R.id.ccp_bkash) as CountryCodePicker
        val imageViewFlag = ccp.imageViewFlag
        imageViewFlag.visibility = View.VISIBLE
        ccp.setCcpDialogShowNameCode(false)

        (findViewById<View>(R.id.rb_commission) as RadioButton).isChecked = true

        val spannableString =
            SpannableString(






                resources.getString(R.string.by_clicking_you_agree_to_our_term_and_conditions)


            )


        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(mActivity, TermsConditions::class.java))
            }

        }


        // Only characters 35 through 54 of the resource string become the tappable link to
        // TermsConditions; the end index 55 is exclusive. The string must be at least 55
        // characters long, or setSpan throws, so these offsets must follow any change to the text.
        spannableString.setSpan(
            clickableSpan,

            35,

            55,


             Spannable.SPAN_INCLUSIVE_EXCLUSIVE

        )
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv_terms.setMovementMethod(LinkMovementMethod.getInstance())
        tv_terms.setText(spannableString)

        radio_group.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = findViewById<View>(checkedId) as RadioButton
            // Compares the checked button's label with the service_charge string, so the code
            // depends on the label text, not the button id.
            usertypeCheck = if (radioButton.getText() == resources.getString(R.string.service_charge)) "1" else "2"

            // Shows the checked button's view id as a toast on every change.
            Toast.makeText(
                applicationContext, " On checked change : " + radioButton.id,
                Toast.LENGTH_SHORT
            ).show()
        }


        // Pairs each label in payment_withdraw with the drawable at the same index in
        // payment_withdraw_res; getResourceId yields -1 where an entry holds no resource.
        val paymentMethods = ArrayList<PaymentWithdrawal>()

        val data = resources.getStringArray(R.array.payment_withdraw)
        val imgArray = resources.obtainTypedArray(R.array.payment_withdraw_res)

        for (i in data.indices) {
            paymentMethods.add(PaymentWithdrawal(data[i], imgArray.getResourceId(i, -1)))
        }
        val adapter = PaymentWithdrawalAdapter(
            this,
            R.layout.view_item_payment, R.id.tv_payment, paymentMethods
        )
        spinner_payment_withdrawal.adapter = adapter
        try {
            spinner_payment_withdrawal.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Decides by label text: "Withdrawal" disables the account number field,
                    // "Bank" shows the routing number field, and any other label hides it.
                    // checkValidation and signUpAPI decide by spinner position instead, so
                    // reordering the array means updating both.
                    if (parent != null) {
                        val sel = parent?.getItemAtPosition(position) as PaymentWithdrawal
                        if (!sel.payment.equals("Withdrawal", true)) {
                            et_bPhone.isEnabled = true
                            if (sel.payment.equals("Bank", true)) {
                                et_routed_number.visibility = View.VISIBLE
                            } else {
                                et_routed_number.visibility = View.GONE
                            }
                        } else {
                            et_bPhone.isEnabled = false
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }

        // The image view and its frame for each certificate share the same handling, so a tap on
        // either sets the same flags before the permission request.
        ivEnlistmentCertificate.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                isCertificateClicked = true
                isRegistrationCardClicked = false
                permissionHelper.getPermission(permission)
            }
        })

        frameEnlistmentCertificate.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                isCertificateClicked = true
                isRegistrationCardClicked = false
                permissionHelper.getPermission(permission)
            }
        })

        ivRegistrationCard.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                isRegistrationCardClicked = true
                isCertificateClicked = false
                permissionHelper.getPermission(permission)
            }
        })

        frameRegistrationCard.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                isRegistrationCardClicked = true
                isCertificateClicked = false
                permissionHelper.getPermission(permission)
            }
        })

    }

    /**
     * Request code 134 routes the result to the enlistment certificate branch of onActivityResult;
     * only one photo can be picked.
     */
    private fun getEnlistmentCertificate() {
        FilePickerBuilder.instance.setMaxCount(1) //optional
           .enableCameraSupport(true) //Enable Camera Button
            .setActivityTheme(R.style.LibAppTheme)
           .setMaxCount(1) //optional
            .pickPhoto(this, 134);

    }

    /**
     * Request code 135 routes the result to the registration card branch of onActivityResult.
     */
    private fun getRegistrationCardCertificate() {
        FilePickerBuilder.instance.setMaxCount(1) //optional
            .enableCameraSupport(true) //Enable Camera Button
            .setActivityTheme(R.style.LibAppTheme)
            .setMaxCount(1) //optional
            .pickPhoto(this,135);
    }

    /**
     * Runs once the permissions are held and opens the picker that matches the last tapped image
     * target.
     */
    override fun granted() {
        if (isCertificateClicked){
            getEnlistmentCertificate()
        }else if (isRegistrationCardClicked){
            getRegistrationCardCertificate()
        }else{
            onPickPhoto()
        }
    }

    /**
     * Asks again right away, so each denial leads to another request.
     */
    override fun notGranted() {
        permissionHelper.getPermission(permission)
    }

    override fun onRationaleShouldBeShown() {
        Utils.showAttentionAlert(mActivity!!,getString(R.string.allow_both_permission))
    }


    /**
     * No request code is passed, so the result comes back under
     * FilePickerConst.REQUEST_CODE_PHOTO, which is the profile photo branch.
     */
    private fun onPickPhoto() {
        FilePickerBuilder.instance.setMaxCount(1) //optional
            .enableCameraSupport(true) //Enable Camera Button
            .setActivityTheme(R.style.LibAppTheme)
            .setMaxCount(1) //optional
            .pickPhoto(this);
    }

    /**
     * Tells the three picker results apart by request code. Each branch replaces its list with a
     * fresh one, so a new pick discards the old one. Cancelled or empty results leave the earlier
     * state as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 134) {
            if (resultCode == RESULT_OK && data != null) {
                photoPathsCertificate = ArrayList()
                // The picker returns its chosen Uris in the "SELECTED_PHOTOS" extra; only index 0
                // is shown as a preview.
                photoPathsCertificate!!.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"))
                if (photoPathsCertificate!!.size > 0 ) {
                    Glide.with(this)
                        .asBitmap()
                        .load(photoPathsCertificate!![0])
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                            ) {
                                ivEnlistmentCertificate.setImageBitmap(resource)
                            }
                        })
                }
            }
        } else if (requestCode == 135) {
            if (resultCode == RESULT_OK && data != null) {
                photoPathsCardCertificate = ArrayList()
                photoPathsCardCertificate!!.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"))
                if (photoPathsCardCertificate!!.size > 0 ) {
                    Glide.with(this)
                        .asBitmap()
                        .load(photoPathsCardCertificate!![0])
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                            ) {
                                ivRegistrationCard.setImageBitmap(resource)
                            }
                        })
                }
            }
        }else if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                photoPaths = java.util.ArrayList()
                photoPaths!!.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"))
                if (photoPaths!!.size > 0 ) {
                    // If the Uri cannot be turned into a file path, the method returns early, and
                    // any earlier selectedFile stays in place.
                    showProfilePicture(ContentUriUtils.getFilePath(this, photoPaths!!.get(0)!!) ?: return)
                }

            }
        }
    }

    /**
     * Shows the gender choices as a dropdown under tv_gender and dims the screen behind it. The
     * popup gets an empty CancelData list.
     */
    private fun openGenderPopUp() {
        if (popUpWindow != null) {
            popUpWindow?.dismiss()
        }
        val carddata = ArrayList<CancelData>()
        popUpWindow = Popup(mActivity!!, tv_gender, false, carddata)
        popUpWindow!!.showAsDropDown(tv_gender)
        val container = try {
            // Above API 22 the code takes the view two levels above the popup content as the
            // window root, and one level below that; if the cast fails, it falls back to the
            // direct parent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                popUpWindow?.contentView?.parent?.parent as View
            } else {
                popUpWindow?.contentView?.parent as View
            }
        } catch (e: ClassCastException) {
            popUpWindow?.contentView?.parent as View
        }
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Only the popup's top-level window view carries WindowManager.LayoutParams, which is why
        // finding the right container matters. updateViewLayout then applies the dim.
        val layoutParams = container.layoutParams as WindowManager.LayoutParams
        // Plain assignment replaces every flag already on the popup window with FLAG_DIM_BEHIND
        // alone; dimAmount 0.3 darkens the content behind it by 30 percent.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.3f
        wm.updateViewLayout(container, layoutParams)
    }


    /**
     * Compression callback. Like showProfilePicture, it makes the given path the upload file and
     * shows it in img_profile.
     */
    override fun onExecuteResult(path: String) {
        selectedFile = File(path)
        Glide.with(this)
            .asBitmap()
            .load(path)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                    img_profile.setImageBitmap(resource)
                }
            })
    }


    /**
     * Sets selectedFile before the asynchronous Glide load, so validation passes even before the
     * preview appears.
     */
    private fun showProfilePicture(path: String) {
        selectedFile = File(path)
        Glide.with(this)
            .asBitmap()
            .load(path)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                    img_profile.setImageBitmap(resource)
                }
            })
    }


    /**
     * Formats the shared cal into tv_birthdate using the same "dd MMMM yyyy" US pattern as the
     * certificate dates.
     */
    private fun updateDateInView() {
        val myFormat = "dd MMMM yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        tv_birthdate.text = sdf.format(cal.time)

    }


    /**
     * Checks fields top to bottom; the first failure shows a snackbar and stops, so reordering the
     * branches changes which message users see. The OTP check is reached only after a withdrawal
     * type has been chosen, and signUpAPI runs only when every branch passes.
     */
    private fun checkValidation() {
        // Same leading-zero strip as the verify button, so an 11-character number starting with 0
        // is checked and sent as its last 10 characters.
        if (etPhone.text.toString().length == 11) {
            if (etPhone.text.toString()[0] == '0') {
                etPhone.setText(etPhone.text.toString().substring(1))
            }
        }

        if (selectedFile == null) {
            val message = getString(R.string.err_profile_pic)
            showSnackBar(message,llRetrieveParent)
        } else if(edt_name.text.toString().trim().length==0) {
            val message = getString(R.string.name_validation)
            showSnackBar(message,llRetrieveParent)
            edt_name.requestFocus()

        }else if (etPhone.text.toString().trim().length==0) {
            showSnackBar(getString(R.string.mobile_number_empty),llRetrieveParent)
            etPhone.requestFocus()
        } else if (etPhone.text.toString().trim().length < 10) {
            val message = getString(R.string.valid_10_digits_off_msg)
            showSnackBar(message,llRetrieveParent)
            etPhone.requestFocus()

        }
        else if (tv_birthdate.text.toString().trim().length==0) {
            showSnackBar(getString(R.string.err_birthdate),llRetrieveParent)
            tv_birthdate.requestFocus()
        } else if (spinner_payment_withdrawal.selectedItemPosition != 0) {

            if (et_bPhone.text.toString().trim().length == 0) {
                // The empty-account message depends on position: 1, 2 and 3 each have their own
                // string, and any other position gets the bank message.
                if (spinner_payment_withdrawal.selectedItemPosition == 1) {
                    showSnackBar(getString(R.string.bkash_phn_valid),llRetrieveParent)
                } else if (spinner_payment_withdrawal.selectedItemPosition == 2) {
                    showSnackBar(getString(R.string.roket_phn_valid),llRetrieveParent)
                } else if (spinner_payment_withdrawal.selectedItemPosition == 3) {
                    showSnackBar(getString(R.string.nagad_phn_valid),llRetrieveParent)
                } else {
                    showSnackBar(getString(R.string.bank_phn_valid),llRetrieveParent)
                }
                et_bPhone.requestFocus()
            }else if (!isOtpVerified){
                showSnackBar("Phone number not verified",llRetrieveParent)
            } else if (et_bPhone.text.toString().trim().length != 0 && (spinner_payment_withdrawal.selectedItemPosition == 1 || spinner_payment_withdrawal.selectedItemPosition == 2 || spinner_payment_withdrawal.selectedItemPosition == 3) && et_bPhone.text.toString().length != 11) {
                showSnackBar(getString(R.string.account_number_valid),llRetrieveParent)

            }
            else if (et_bPhone.text.toString().trim().length != 0 && spinner_payment_withdrawal.selectedItemPosition == 4 && et_bPhone.text.toString().length != 10) {
                showSnackBar(getString(R.string.account_number_valid),llRetrieveParent)
            }
            else if (et_routed_number.text.toString().trim().length==0 && spinner_payment_withdrawal.selectedItemPosition == 4) {
                showSnackBar(getString(R.string.bank_phn_valid_2),llRetrieveParent)
                et_bPhone.requestFocus()
            }

            else if (edt_passcode.text.toString().trim().length==0) {
                val message = getString(R.string.passcode_validation)
                showSnackBar(message,llRetrieveParent)
                edt_passcode.requestFocus()

            }
            else if(edt_passcode.text.toString().trim().length<4){
                val message = getString(R.string.passcode_length)
                showSnackBar(message,llRetrieveParent)
                edt_passcode.requestFocus()
            }
            else if(photoPathsCertificate == null || photoPathsCertificate!!.isEmpty() || photoPathsCertificate!!.get(0) == null) {
                val message = getString(R.string.select_enlistment_certificate)
                showSnackBar(message,llRetrieveParent)
            }
            else if (tv_enlistment_date.text.toString().trim().isEmpty()) {
                val message = getString(R.string.error_enlistment_certificate_date)
                showSnackBar(message,llRetrieveParent)
            }
            else if (et_certificate_number.text.toString().trim().isEmpty()) {
                val message = getString(R.string.error_enlistment_certificate_number)
                showSnackBar(message,llRetrieveParent)
            }
            else if(photoPathsCardCertificate == null || photoPathsCardCertificate!!.isEmpty() || photoPathsCardCertificate!!.get(0) == null) {
                val message = getString(R.string.select_card_certificate)
                showSnackBar(message,llRetrieveParent)
            }
            else if (tv_registration_card_date.text.toString().trim().isEmpty()) {
                val message = getString(R.string.error_card_certificate_date)
                showSnackBar(message,llRetrieveParent)
            }
            else if (et_registration_card_number.text.toString().trim().isEmpty()) {
                val message = getString(R.string.error_card_certificate_number)
                showSnackBar(message,llRetrieveParent)
            }
            else{
                // Submission also depends on the connectivity snapshot taken in init.
                if (isInternet){
                    signUpAPI()
                }else{
                    CommonUtils.showToastMessageShort(this,getString(R.string.something_went_wrong_net))
                }
            }
        } else {
            val message = "Please select payment withdrawal type"
            showSnackBar(message,llRetrieveParent)
        }

    }


    /**
     * Public entry point that stores the gender code sent in signUpAPI and shows its label in
     * tv_gender.
     */
    public fun setGender( genderType: String,  value: String) {
        this.genderType = genderType
        tv_gender.text = value
    }

    /**
     * Must run only after checkValidation passes, since it dereferences both certificate lists
     * with !!. It turns the form into text parts plus up to three file parts and sends them
     * through repository.register. On success it saves the returned session in preferences and
     * opens PersonalInfoActivity.
     */
    private fun signUpAPI() {
        // Each shown date label goes through DateConvertor.changeDateFormat before being sent, so
        // the server receives the converted form, not the displayed text.
        val newFormatbirthDate = DateConvertor.changeDateFormat(tv_birthdate.text.toString().trim())

        val newFormat_enlistment_date = DateConvertor.changeDateFormat(tv_enlistment_date.text.toString().trim())

        val newFormat_registration_card_date = DateConvertor.changeDateFormat(tv_registration_card_date.text.toString().trim())



        try {
            if (isActivityVisible) {
                showProgress()
                var profile: MultipartBody.Part? = null
                if (selectedFile != null) {
                    // Uploaded with the fixed filename ".jpg" and a wildcard media type, whatever
                    // the file's real name.
                    profile = MultipartBody.Part.createFormData("avatar", ".jpg", RequestBody.create(MediaType.parse("*/*"), selectedFile!!))
                }

                val fName: RequestBody = RequestBody.create(MediaType.parse("text/plain"), edt_name.text.toString().trim())
                val mobileNumber: RequestBody = RequestBody.create(MediaType.parse("text/plain"), etPhone.text.toString().trim())
                val referCode: RequestBody = RequestBody.create(MediaType.parse("text/plain"), "12345678")
                val deviceId: RequestBody = RequestBody.create(MediaType.parse("text/plain"), device_id)
                val deviceType: RequestBody = RequestBody.create(MediaType.parse("text/plain"), "android")
                val bNumber: RequestBody = RequestBody.create(MediaType.parse("text/plain"), et_bPhone.text.toString().trim())
                val pass_Code: RequestBody = RequestBody.create(MediaType.parse("text/plain"), edt_passcode.text.toString().trim())
                val date: RequestBody = RequestBody.create(MediaType.parse("text/plain"), newFormatbirthDate)
                val userTypeCheck: RequestBody = RequestBody.create(MediaType.parse("text/plain"), usertypeCheck)
                // The initializer reads the field, because a local val is not in scope inside its
                // own initializer; the field's value is what gets sent.
                val termsCheck: RequestBody = RequestBody.create(MediaType.parse("text/plain"), termsCheck)
                val gender: RequestBody = RequestBody.create(MediaType.parse("text/plain"), genderType)
                val pRefer: RequestBody = RequestBody.create(MediaType.parse("text/plain"), edt_refer_code.text.toString().trim())

                // Maps spinner positions 1 to 4 to the names sent as "withdrawal_type"; any other
                // position sends an empty string.
                val spinnerVal=when {
                    spinner_payment_withdrawal.selectedItemPosition == 1 -> {
                        "Bkash"
                    }
                    spinner_payment_withdrawal.selectedItemPosition == 2 -> {
                        "Roket"
                    }
                    spinner_payment_withdrawal.selectedItemPosition == 3 -> {
                        "Nagad"
                    }
                    spinner_payment_withdrawal.selectedItemPosition == 4 -> {
                        "Bank"
                    }
                    else -> {
                        ""
                    }
                }


                val withdrawalType: RequestBody = RequestBody.create(MediaType.parse("text/plain"), spinnerVal)
                val accountNumber: RequestBody = RequestBody.create(MediaType.parse("text/plain"), et_bPhone.text.toString().trim())
                val routingNumber: RequestBody = RequestBody.create(MediaType.parse("text/plain"), et_routed_number.text.toString().trim())

                var certificatePart: MultipartBody.Part? = null
                // Only the first picked Uri is uploaded, resolved to a file path through
                // ContentUriUtils.
                if (photoPathsCertificate!![0] != null) {
                    certificatePart = MultipartBody.Part.createFormData(
                        "enlistmentCertificateFile", ".jpg",
                        RequestBody.create(
                            MediaType.parse("*/*"),
                            File(ContentUriUtils.getFilePath(this, photoPathsCertificate!![0]!!))
                        )
                    )
                }

                var cardPart: MultipartBody.Part? = null
                if (photoPathsCardCertificate!!.get(0) != null) {
                    cardPart = MultipartBody.Part.createFormData(
                        "registrationCertificateFile", ".jpg",
                        RequestBody.create(
                            MediaType.parse("*/*"),
                            File(ContentUriUtils.getFilePath(this, photoPathsCardCertificate!![0]!!))
                        )
                    )
                }


                val enlistmentCertificateDate: RequestBody = RequestBody.create(MediaType.parse("text/plain"), newFormat_enlistment_date)
                val enlistmentCertificateNumber: RequestBody = RequestBody.create(MediaType.parse("text/plain"), et_certificate_number.text.toString().trim())
                val registrationCertificateExpireDate: RequestBody = RequestBody.create(MediaType.parse("text/plain"), newFormat_registration_card_date)
                val registrationCertificateNumber: RequestBody = RequestBody.create(MediaType.parse("text/plain"), et_registration_card_number.text.toString().trim())


                // Map keys become the multipart field names of the text parts; the three files are
                // passed separately.
                val jsonObject = HashMap<String, RequestBody>()

                jsonObject["name"] = fName
                jsonObject["mobile"] = mobileNumber
                jsonObject["provider_id"] = RequestBody.create(MediaType.parse("text/plain"), providerId)
                jsonObject["device_id"] = deviceId
                jsonObject["device_token"] = RequestBody.create(MediaType.parse("text/plain"), device_token)
                jsonObject["device_type"] = deviceType
                jsonObject["gender"] = gender
                // The same et_bPhone text goes out twice, as "bkash" here and as "account_number"
                // below.
                jsonObject["bkash"] = bNumber
                jsonObject["passcode"] = pass_Code
                jsonObject["date_of_birth"] = date
                jsonObject["commission"] = userTypeCheck
                jsonObject["agree_terms_and_cond"] = termsCheck
                jsonObject["provider_referral"] = pRefer
                jsonObject["withdrawal_type"] = withdrawalType
                jsonObject["account_number"] = accountNumber
                jsonObject["routing_number"] = routingNumber
                jsonObject["enlistmentCertificateDate"] = enlistmentCertificateDate
                jsonObject["enlistmentCertificateNumber"] = enlistmentCertificateNumber
                jsonObject["registrationCertificateExpireDate"] = registrationCertificateExpireDate
                jsonObject["registrationCertificateNumber"] = registrationCertificateNumber

                setLog(jsonObject.toString())

                // subscribeOn moves the request to the IO scheduler, and observeOn brings both
                // callbacks back to the main thread, where views and preferences are touched. The
                // disposable is kept in compositeDrawable.
                compositeDrawable.add(repository.register(profile, certificatePart, cardPart, jsonObject).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ registerPojo ->
                        hideProgress()
                        // A false result flag shows the server message as a toast and keeps the
                        // user on this screen.
                        if (registerPojo.result) {
                            // Kept in providerId so a later submit from this screen sends the
                            // server's id.
                            providerId = registerPojo.data!!.id
                            PreferenceHandler.writeString(this,
                                    PreferenceHandler.USER_ID, registerPojo.data!!.id)
                            PreferenceHandler.writeString(this,PreferenceHandler.VERIFICATION_TOKEN,registerPojo.data.access_token)
                            PreferenceHandler.writeString(this, PreferenceHandler.USER_NAME,registerPojo.data.first_name+" "+registerPojo.data.last_name)
                            PreferenceHandler.writeString(this, PreferenceHandler.USER_PHONE,registerPojo.data.mobile)
                            PreferenceHandler.writeString(this, PreferenceHandler.TOKEN_TYPE,registerPojo.data.token_type)
                            PreferenceHandler.writeString(this, PreferenceHandler.PROFILE_PIC,registerPojo.data.avatar)

                            // "loggedIn" is set only when the server returns an empty screen
                            // value; the screen value itself is always saved below.
                            if (registerPojo.data?.screen?.equals("") == true) {
                                SharedHelper.putKey(this@SignupActivity, "loggedIn", getString(R.string.True))
                            }
                            SharedHelper.putKey(this, "provider_code", registerPojo.data!!.provider_code)
                            SharedHelper.putKey(this, "user_id", registerPojo.data!!.id)
                            SharedHelper.putKey(this, "mobile_no", registerPojo.data.mobile)
                            SharedHelper.putKey(this, "device_token", registerPojo.data.device_token)
                            SharedHelper.putKey(this, "token_type", registerPojo.data.token_type)
                            SharedHelper.putKey(this, "access_token", registerPojo.data.access_token)
                            SharedHelper.putKey(this, "screen", registerPojo.data.screen)
                            val intent = Intent(mActivity,PersonalInfoActivity::class.java)
                            // Adding the two flags equals OR-ing them, since they are distinct
                            // bits. Together they clear the task, so Back does not return to
                            // signup.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                        } else {
                            showToast("" + registerPojo.message,mActivity)




                        }

                    }, { throwable ->
                        hideProgress()
                        // Transport or parse failures reach this callback; ErrorHandler turns the
                        // throwable into the dialog text.
                        CommonUtils.showErrorDialog(this,ErrorHandler.getMessage(throwable,this),resources.getString(R.string.hint_alert))
                        throwable.printStackTrace()
                    }

                    ))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hideProgress()
            CommonUtils.showErrorDialog(this,ErrorHandler.getMessage(e,this),resources.getString(R.string.hint_alert))
        }

    }

    /**
     * Posts the mobile number as JSON to the hard-coded OTP endpoint with a loading dialog shown.
     * A body code of 200 opens the OTP entry dialog; the server message is shown as a toast in
     * every success case.
     */
    private fun sendOTPApi(phoneNumber:String) {
        if (isInternet) {
            customDialog?.show()
            val obj = JSONObject()
            try {
                obj.put("mobile", phoneNumber)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val jsonOtpBefore = "https://203.0.113.10/api/user/provider/otp/before_signup"

            val jsonObjectRequest: JsonObjectRequest = SendOtpRequest(this, obj, phoneNumber, Request.Method.POST,jsonOtpBefore,obj,
                Response.Listener { response ->
                    customDialog?.dismiss()

                    Utilities.showToast(mActivity, response.optString("message"))
                    // This is the "code" field in the JSON body, not the HTTP status.
                    if (response.optInt("code") == 200) {
                        val resp = response.optJSONObject("data")
                        // The "otp" value from "data" is passed to showEnterOTPDialog along with
                        // the number.
                        val otp = resp!!.optString("otp")
                        showEnterOTPDialog(phoneNumber,otp)
                    }
                },
                Response.ErrorListener { error ->
                    customDialog?.dismiss()
                    // A dialog appears only when the error carries a response body; errors without
                    // one just dismiss the loading dialog.
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            val errorObj =
                                    JSONObject(String(networkResponse.data))
                            // Statuses 400, 405 and 500 show the server's "message" field; the
                            // catch repeats it under a different title if the first dialog call
                            // throws.
                            if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                                try {
                                    CommonUtils.showErrorDialog(this,errorObj.optString("message"),resources.getString(R.string.hint_alert))
                                } catch (e: Exception) {
                                    CommonUtils.showErrorDialog(this,errorObj.optString("message"),resources.getString(R.string.something_went_wrong))

                                }
                            } else if (networkResponse.statusCode == 401) {
                                try {
                                    // For a 401, a message of "invalid_token" (any case) shows
                                    // nothing; any other message is shown.
                                    if (!errorObj.optString("message").equals("invalid_token", ignoreCase = true)) {
                                        CommonUtils.showErrorDialog(this,errorObj.optString("message"),resources.getString(R.string.something_went_wrong))
                                    }
                                } catch (e: Exception) {
                                    CommonUtils.showErrorDialog(this,errorObj.optString("message"),resources.getString(R.string.something_went_wrong))
                                }
                            } else if (networkResponse.statusCode == 422) {
                                // For a 422, the raw body goes through
                                // XuberApplication.trimMessage; a null or empty result falls back
                                // to the generic retry text.
                                val trimmedError = XuberApplication.trimMessage(String(networkResponse.data))
                                if (trimmedError != "" && trimmedError != null) {
                                    CommonUtils.showErrorDialog(this,trimmedError,resources.getString(R.string.please_try_again))
                                } else {
                                    CommonUtils.showErrorDialog(this,resources.getString(R.string.please_try_again),resources.getString(R.string.please_try_again))
                                }
                            } else {
                                CommonUtils.showErrorDialog(this,resources.getString(R.string.please_try_again),resources.getString(R.string.please_try_again))
                            }
                        } catch (e: Exception) {
                            CommonUtils.showErrorDialog(this,resources.getString(R.string.please_try_again),resources.getString(R.string.please_try_again))
                        }
                    }
                })
            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)
        } else {
            CommonUtils.showErrorDialog(this,resources.getString(R.string.something_went_wrong_net),resources.getString(R.string.something_went_wrong_net))
        }

    }

    /**
     * Posts the number and the typed code to the authenticate endpoint. A body code of 200 marks
     * the number verified and stores it under "mobile", which the etPhone watcher compares
     * against.
     */
    private fun authenticateOTPApi(phoneNumber:String,otp:String) {
        if (isInternet) {
            customDialog?.show()
            val obj = JSONObject()
            try {
                obj.put("mobile", phoneNumber)
                obj.put("otp", otp)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val authenticateUrl = "https://203.0.113.10/api/user/provider/authenticate"
            val jsonObjectRequest: JsonObjectRequest = AuthenticateOtpRequest(this, obj, Request.Method.POST,authenticateUrl,obj,
                Response.Listener { response ->
                    customDialog?.dismiss()

                    Utilities.showToast(mActivity, response.optString("message"))
                    if (response.optInt("code") == 200) {
                        // Sets the flag and the label directly, because no text change happens to
                        // trigger the watcher.
                        isOtpVerified = true
                        tv_verifyOTP.text = "Verified"
                        // Stores the current field text, not the phoneNumber argument; the watcher
                        // later matches new input against this value.
                        SharedHelper.putKey(mActivity,"mobile",etPhone.text.toString())
                    }
                },
                Response.ErrorListener { error ->
                    customDialog?.dismiss()
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            // The verified flag is cleared only when the error carries a response
                            // body.
                            isOtpVerified = false
                            val errorObj =
                                    JSONObject(String(networkResponse.data))
                            if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                                try {
                                    CommonUtils.showErrorDialog(this,errorObj.optString("message"),resources.getString(R.string.hint_alert))
                                } catch (e: Exception) {
                                    CommonUtils.showErrorDialog(this,errorObj.optString("message"),resources.getString(R.string.something_went_wrong))

                                }
                            } else if (networkResponse.statusCode == 401) {
                                try {
                                    if (!errorObj.optString("message").equals("invalid_token", ignoreCase = true)) {
                                        CommonUtils.showErrorDialog(this,errorObj.optString("message"),resources.getString(R.string.something_went_wrong))
                                    }
                                } catch (e: Exception) {
                                    CommonUtils.showErrorDialog(this,errorObj.optString("message"),resources.getString(R.string.something_went_wrong))
                                }
                            } else if (networkResponse.statusCode == 422) {
                                val trimmedError = XuberApplication.trimMessage(String(networkResponse.data))
                                if (trimmedError != "" && trimmedError != null) {
                                    CommonUtils.showErrorDialog(this,trimmedError,resources.getString(R.string.please_try_again))
                                } else {
                                    CommonUtils.showErrorDialog(this,resources.getString(R.string.please_try_again),resources.getString(R.string.please_try_again))
                                }
                            } else {
                                CommonUtils.showErrorDialog(this,resources.getString(R.string.please_try_again),resources.getString(R.string.please_try_again))
                            }
                        } catch (e: Exception) {
                            CommonUtils.showErrorDialog(this,resources.getString(R.string.please_try_again),resources.getString(R.string.please_try_again))
                        }
                    }
                })
            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)
        } else {
            CommonUtils.showErrorDialog(this,resources.getString(R.string.something_went_wrong_net),resources.getString(R.string.something_went_wrong_net))
        }

    }

    /**
     * Layout the base activity inflates; its views are reached here through the synthetic imports.
     */
    override fun getLayoutId()= R.layout.activity_signup_basic

}
