/*
 * Collects a driver's passport and licence details, expiry dates, vehicle type, service location
 * and, for cars, a service class, then uploads them with document photos as one multipart request.
 * On creation it loads vehicle types and locations into lists that back drop-down RecyclerViews,
 * which are shown when their fields are tapped. Picking a car triggers a separate Volley fetch of
 * service classes. A photo tap records the target document in imageCheck and asks for permissions,
 * and the picker result is routed by that flag. The Next button validates in a fixed order and, on
 * success, submits and opens the vehicle information screen.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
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
import com.garriza.drivilldriver.Utilities.Utils
import com.garriza.drivilldriver.dialog.IonCompressListners
import com.garriza.drivilldriver.model.DataArrayPojo
import com.garriza.drivilldriver.model.ResponseArrayPojo
import com.garriza.drivilldriver.model.ResponsePojo
import com.garriza.drivilldriver.ui.activity.SplashActivity
import com.garriza.drivilldriver.ui.activity.permission.ConnectionHelperUtil
import com.garriza.drivilldriver.ui.adapter.LocationListAdapter
import com.garriza.drivilldriver.ui.adapter.ServiceClassAdapter
import com.garriza.drivilldriver.ui.adapter.VehicleListAdapter
import com.garriza.kindredapp.app.ClickListener

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_personal_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

class PersonalInfoActivity : BaseActivity(), View.OnClickListener, PermissionHelper.PermissionCallBack,
    IonCompressListners {
    /**
     * Gates every Rx API call below; it is set true in onLayoutCreated before init runs and
     * nothing in this class sets it back to false.
     */
    var isActivityVisible = false
    var isInternet = false
    /**
     * Required before submitting, since checkValidation stops without it; the passport file below
     * is optional and is attached only when set.
     */
    private var selectedFileLicence: File? = null
    private var selectedFilePassport: File? = null
    /**
     * One calendar shared by both date listeners and read by updateDateInView, so at startup both
     * labels show the current date formatted from this single instance.
     */
    var cal = Calendar.getInstance()
    private lateinit var permissionHelper: PermissionHelper
    var datePickerDialog: DatePickerDialog? = null
    var vehicleTypeList = ArrayList<DataArrayPojo>()
    var serviceClassList = ArrayList<DataArrayPojo>()
    var locationList = ArrayList<DataArrayPojo>()
    /**
     * Default IDs sent by profileInfoAPI until the user picks from a list; vClickListener and
     * lClickListener overwrite them with the chosen item's id.
     */
    var vehicleid = "1"
    /**
     * Set to "CAR" or "BIKE" by vClickListener and saved to preferences after a successful submit;
     * it stays empty until a vehicle is picked.
     */
    var vehicleType = ""
    var service_location = "1"
    /**
     * An empty classId means no class is chosen; checkValidation refuses a car without one, and
     * every new vehicle pick resets it.
     */
    var classId = ""
    /**
     * After a pick this holds the server's type string, and checkValidation compares it with "Car"
     * exactly, so the default "bike" never triggers the class check.
     */
    var vehicleTypeName = "bike"
    /**
     * Set to "passport" or "licence" by the photo taps before permissions are asked; uploadImage
     * and onExecuteResult read it to decide which slot gets the picked file.
     */
    var imageCheck:kotlin.String = ""
    var photoPaths: ArrayList<Uri>? = null
    /**
     * Requested together; the picker opens only through granted(), so all three must be allowed.
     */
    private val permission = arrayOf(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    var customDialog: CustomDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info
    }

    /**
     * Writes the chosen day into the shared cal and formats it into the passport label;
     * monthOfYear is zero-based like Calendar.MONTH, so day 5 with month 0 shows "05 January"
     * followed by the year.
     */
    val dateSetListener: DatePickerDialog.OnDateSetListener =
        object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker,
                                   year: Int,
                                   monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateInView(findViewById<View>(R.id.tv_passport_date) as TextView)

            }


        }

    /**
     * Same as dateSetListener but fills the licence expiry label; both write the shared cal, which
     * matters only at the moment a label is formatted.
     */
    val dateSetListenerLicence: DatePickerDialog.OnDateSetListener =
        object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker,
                                   year: Int,
                                   monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateInView(findViewById<View>(R.id.tv_licence_expiry_date) as TextView)

            }


        }

    /**
     * The permission helper must exist before any photo tap calls getPermission, and both date
     * labels are pre-filled here, so checkValidation's licence-date check passes unless the text
     * is cleared elsewhere.
     */
    override fun onLayoutCreated() {
        permissionHelper = PermissionHelper(mActivity, this)
        isActivityVisible = true
        init()
        updateDateInView(findViewById<View>(R.id.tv_passport_date) as TextView)
        updateDateInView(findViewById<View>(R.id.tv_licence_expiry_date) as TextView)


        // Back arrow simply closes this screen; nothing entered is kept.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

    }

    /**
     * Layout managers are attached here so the adapters assigned later in onClick can render; when
     * offline, neither list is fetched and the drop-downs open empty.
     */
    private fun init() {
        isInternet = ConnectionHelperUtil.isConnected(this)
        var layoutManager = LinearLayoutManager(this)
        recycler_vehicletype.layoutManager = layoutManager

        var layoutManager1 = LinearLayoutManager(this)
        recycler_loc.layoutManager = layoutManager1

        var layoutManager2 = LinearLayoutManager(this)
        rvClassType.layoutManager = layoutManager2

        if (isInternet) {
            vehicleTypeAPI()
            getLocationAPI()
        } else CommonUtils.showToastMessageShort(this,
            getString(R.string.something_went_wrong_net))
    }

    /**
     * Reached once permissions are granted, and only then is the photo picker opened.
     */
    override fun granted() {
        onPickPhoto()
    }

    /**
     * A refusal triggers another request with the same permission set rather than giving up.
     */
    override fun notGranted() {
        permissionHelper.getPermission(permission)
    }

    override fun onRationaleShouldBeShown() {
        Utils.showAttentionAlert(mActivity!!, getString(R.string.allow_both_permission))
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnNext -> checkValidation()
            // The local cal shadows the field so the dialog opens on today without touching the
            // shared calendar; minDate set to now blocks choosing a past expiry date.
            R.id.tv_passport_date -> {
                val cal = Calendar.getInstance()
                datePickerDialog = DatePickerDialog(this,
                    dateSetListener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH))
                datePickerDialog?.datePicker?.minDate = cal.timeInMillis
                datePickerDialog?.show()
            }

            R.id.tv_licence_expiry_date -> {
                val cal = Calendar.getInstance()
                datePickerDialog = DatePickerDialog(this,
                    dateSetListenerLicence,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH))
                datePickerDialog?.datePicker?.minDate = cal.timeInMillis
                datePickerDialog?.show()
            }

            // imageCheck is stored before asking for permission because the picker result arrives
            // later and is routed only by this flag.
            R.id.rl_passport_img -> {
                imageCheck = "passport"
                permissionHelper.getPermission(permission)
            }

            R.id.rl_licence_img -> {
                imageCheck = "licence"
                permissionHelper.getPermission(permission)
            }

            // The adapter is built from whatever list vehicleTypeAPI has stored at tap time; a tap
            // before the response arrives shows the initial empty list.
            R.id.tv_vehicle_type -> {
                var adp = VehicleListAdapter(vehicleTypeList, this, vClickListener)
                recycler_vehicletype.visibility = View.VISIBLE
                recycler_vehicletype.adapter = adp
            }
            R.id.tv_loc -> {
                var adp = LocationListAdapter(locationList, this, lClickListener)
                recycler_loc.visibility = View.VISIBLE
                recycler_loc.adapter = adp
            }

            // serviceClassList is the same instance getServiceClass appends to, so this adapter
            // shows only classes already fetched when the field is tapped.
            R.id.tvClassType -> {
                val adp = ServiceClassAdapter(serviceClassList, this, serviceClickListner)
                rvClassType.visibility = View.VISIBLE
                rvClassType.adapter = adp
            }
        }
    }


    /**
     * Formats with Locale.US so month names are English; this label text is what profileInfoAPI
     * later hands to DateConvertor for the server format.
     */
    private fun updateDateInView(textview: TextView) {
        val myFormat = "dd MMMM yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        textview.text = sdf.format(cal.time)
    }


    /**
     * Handles a vehicle row tap: hides the list, shows and stores the chosen type, and decides
     * whether a service class is needed.
     */
    private var vClickListener = object : ClickListener {
        override fun onItemClicked(position: Int) {
            try {
                recycler_vehicletype.visibility = View.GONE
                tv_vehicle_type.text = vehicleTypeList[position].type
                vehicleid = vehicleTypeList[position].id
                vehicleTypeName = vehicleTypeList[position].type
                // Cleared on every pick so a class chosen for an earlier car selection is never
                // sent with a different vehicle.
                classId = ""
                // Only the exact string "Car" counts as a car; the list is cleared before fetching
                // because getServiceClass appends rather than replaces.
                if (vehicleTypeList[position].type == "Car") {
                    vehicleType = "CAR"
                    llCarClass.visibility = View.VISIBLE
                    serviceClassList.clear()
                    getServiceClass(vehicleTypeList[position].id)
                } else {
                    // Every non-car type is treated as a bike, and the class row is hidden and
                    // blanked.
                    vehicleType = "BIKE"
                    tvClassType.text = ""
                    llCarClass.visibility = View.GONE
                }
            } catch (e: Exception) {
                // A bad position, such as one past the list's end, is only logged and leaves the
                // previous selection in place.
                e.printStackTrace()
            }
        }

        override fun onLongItemClicked(position: Int, view: View) {}
        override fun onCheckChangedListener(position: Int, isCheck: Boolean) {}
    }

    /**
     * Handles a location row tap: hides the list, shows the location name and stores its id for
     * submission.
     */
    private var lClickListener = object : ClickListener {
        override fun onItemClicked(position: Int) {
            try {
                recycler_loc.visibility = View.GONE
                tv_loc.text = locationList[position].location
                service_location = locationList[position].id
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onLongItemClicked(position: Int, view: View) {}
        override fun onCheckChangedListener(position: Int, isCheck: Boolean) {}
    }

    /**
     * Handles a service class row tap; the chosen id becomes classId, which satisfies the car
     * check in checkValidation.
     */
    private var serviceClickListner = object : ClickListener {
        override fun onItemClicked(position: Int) {
            try {
                rvClassType.visibility = View.GONE
                tvClassType.text = serviceClassList[position].name
                classId = serviceClassList[position].id
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onLongItemClicked(position: Int, view: View) {}
        override fun onCheckChangedListener(position: Int, isCheck: Boolean) {}
    }


    /*  Validations */
    private fun checkValidation() {
        // Checks run in this order and stop at the first failure, showing its snackbar: passport
        // number, licence number, licence date, vehicle type, location, car class, licence photo.
        // The passport date and passport photo are not checked.
        if (edt_pasport_number.text.toString().trim { it <= ' ' }.isEmpty()
        ) {
            showSnackBar(getString(R.string.err_passport), llRetrieveParent)
            edt_pasport_number.requestFocus()
        } else if (edt_licence_number.text.toString().trim { it <= ' ' }.isEmpty()) {
            showSnackBar(getString(R.string.err_licence_number), llRetrieveParent)
            edt_licence_number.requestFocus()
        } else if (tv_licence_expiry_date.text.toString().trim { it <= ' ' }
                .isEmpty()) {
            showSnackBar(getString(R.string.err_licence_date), llRetrieveParent)
            tv_licence_expiry_date.requestFocus()
        } else if (tv_vehicle_type.text.toString().trim { it <= ' ' }.isEmpty()) {
            showSnackBar(getString(R.string.err_vehicle_type), llRetrieveParent)
            tv_vehicle_type.requestFocus()
        } else if (tv_loc.text.toString().trim { it <= ' ' }.isEmpty()) {
            showSnackBar(getString(R.string.err_location), llRetrieveParent)
            tv_loc.requestFocus()
        } else if (vehicleTypeName == "Car" && classId == "") {
            showSnackBar("Please select service class for car", llRetrieveParent)

        } else if (selectedFileLicence == null) {
            showSnackBar(getString(R.string.err_licence_pic), llRetrieveParent)
        } else {
            // Connectivity is checked again at submit time because it may have changed since init.
            isInternet = ConnectionHelperUtil.isConnected(this)
            if (isInternet) {
                profileInfoAPI()
            } else CommonUtils.showToastMessageShort(this,
                getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * Opens the picker with camera support; its result returns through onActivityResult with
     * FilePickerConst.REQUEST_CODE_PHOTO.
     */
    fun onPickPhoto() {
        FilePickerBuilder.instance
            .setMaxCount(5) //optional
            .enableCameraSupport(true)
            .setActivityTheme(R.style.LibAppTheme) //optional
            .setMaxCount(1).pickPhoto(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // photo picked with the file picker
            FilePickerConst.REQUEST_CODE_PHOTO -> if (resultCode == Activity.RESULT_OK && data != null) {
                photoPaths = ArrayList()
                photoPaths!!.addAll(data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS"))
                uploadImage(ContentUriUtils.getFilePath(this, photoPaths!![0]) ?: return)
            }

        }
    }

    /**
     * Any imageCheck value other than "passport" fills the licence slot. Glide loads the bitmap
     * asynchronously into the preview, while the File reference used for upload is set
     * immediately.
     */
    private fun uploadImage(path: String?) {
        if (imageCheck == "passport") {
                img_passport.visibility = View.VISIBLE
                ivCamPassportPic.visibility = View.GONE
                Glide.with(this).asBitmap().load(path).into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap,
                                                 transition: Transition<in Bitmap?>?) {
                        img_passport.setImageBitmap(resource)
                    }
                })
                selectedFilePassport = File(path)
        } else {
                img_licence.visibility = View.VISIBLE
                ivCamLicencePic.visibility = View.GONE
                Glide.with(this).asBitmap().load(path).into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap,
                                                 transition: Transition<in Bitmap?>?) {
                        img_licence.setImageBitmap(resource)
                    }
                })
                selectedFileLicence = File(path)
        }
    }

    /**
     * Does the same as uploadImage, serving as the IonCompressListners callback, with the result
     * path routed by imageCheck.
     */
    override fun onExecuteResult(path: String?) {
        if (imageCheck == "passport") {
            img_passport.visibility = View.VISIBLE
            ivCamPassportPic.visibility = View.GONE
            Glide.with(this).asBitmap().load(path).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap,
                                             transition: Transition<in Bitmap?>?) {
                    img_passport.setImageBitmap(resource)
                }
            })
            selectedFilePassport = File(path)
        } else {
            img_licence.visibility = View.VISIBLE
            ivCamLicencePic.visibility = View.GONE
            Glide.with(this).asBitmap().load(path).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap,
                                             transition: Transition<in Bitmap?>?) {
                    img_licence.setImageBitmap(resource)
                }
            })
            selectedFileLicence = File(path)
        }
    }


    /**
     * Fetches vehicle types on the io scheduler and handles the result on the main thread. On
     * success the whole list is replaced; a session-expired message clears the verification token,
     * restarts at the splash screen and closes the task's activities through finishAffinity.
     */
    private fun vehicleTypeAPI() {
        try {
            if (isActivityVisible) {
                showProgress()
                // The subscription is kept in compositeDrawable so the base activity can dispose
                // of it with the screen.
                compositeDrawable.add(repository.vehicle_type()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { pojo: ResponseArrayPojo ->
                        hideProgress()
                        if (pojo.result) {
                            // The field is reassigned, so adapters built from the old list are not
                            // updated; a later tap on tv_vehicle_type builds a new adapter from
                            // this list.
                            vehicleTypeList = pojo.data
                        } else if (pojo.message == "Your session expired.") {
                            PreferenceHandler.writeString(this,
                                PreferenceHandler.VERIFICATION_TOKEN,
                                "")
                            startActivity(Intent(this, SplashActivity::class.java))
                            finishAffinity()
                        } else {
                            CommonUtils.showToastMessageShort(this, pojo.message)
                        }
                    }, Consumer<Throwable> { e: Throwable ->
                        hideProgress()
                        CommonUtils.showErrorDialog(this,
                            ErrorHandler.getMessage(e, this),
                            resources.getString(R.string.err_hint_alert)
                        )
                        e.printStackTrace()
                    }))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a non-cancelable dialog that blocks input until either listener dismisses it, then
     * loads the classes for the given vehicle id and appends each as a DataArrayPojo with name and
     * id.
     */
    private fun getServiceClass(serviceId: kotlin.String) {
        customDialog = CustomDialog(mActivity)
        customDialog?.setCancelable(false)
        customDialog?.show()
        val classUrl = "https://203.0.113.24/api/user/provider/services/class/" + serviceId
        setLog(classUrl)
        val request: JsonObjectRequest =
            ServiceClassJsonRequest(this, Request.Method.GET, classUrl, null,
                Response.Listener { response ->
                    Log.v("GetServiceClass", response!!.toString())
                    // The body's own code must be 200; other codes show the body's message, and
                    // the list stays unchanged.
                    if (response.optInt("code") == 200) {
                        val jsonArray = response.optJSONArray("data")
                        (0 until jsonArray!!.length()).forEach { k ->
                            val jsonObject = jsonArray.optJSONObject(k)
                            val dataArrayPojo  = DataArrayPojo()
                            dataArrayPojo.name = jsonObject.optString("name")
                            dataArrayPojo.id = jsonObject.optString("id")
                            serviceClassList.add(dataArrayPojo)
                        }
                    } else {
                        showToast(response.optString("message"), mActivity)
                    }
                    customDialog?.dismiss()
                }, Response.ErrorListener { error ->
                    customDialog?.dismiss()
                    // A response body is parsed as JSON and mapped by status: 400, 405 and 500
                    // show the server message, 401 shows nothing, 503 shows server down, and other
                    // codes ask to retry. No body asks to retry; a parse failure shows a generic
                    // error.
                    error.networkResponse?.data?.let {
                        try {
                            val errorObjStr = String(it)
                            val errorObj = JSONObject(errorObjStr)
                            when {
                                error.networkResponse.statusCode == 400
                                    || error.networkResponse.statusCode == 405
                                    || error.networkResponse.statusCode == 500 -> try {
                                displayMessage(errorObj.optString("message"))
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))
                            }

                                    error.networkResponse.statusCode == 401 -> {
                                }
                            error.networkResponse.statusCode == 422 -> {
                                // For 422 the raw body goes through XuberApplication.trimMessage;
                                // an empty or null result falls back to the retry message.
                                val json = XuberApplication.trimMessage(String(error.networkResponse.data))
                                if (json != "" && json != null) displayMessage(json)
                                else displayMessage(getString(R.string.please_try_again))
                            }
                            error.networkResponse.statusCode == 503 -> displayMessage(getString(R.string.server_down))
                            else -> displayMessage(getString(R.string.please_try_again))
                        }
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }

                    } ?: displayMessage(getString(R.string.please_try_again))
                })

        // Queued on the application-wide Volley queue; ServiceClassJsonRequest supplies the auth
        // headers.
        XuberApplication.getInstance()!!.addToRequestQueue(request)


    }

    /**
     * Shows messages as a short snackbar on the root layout, the same anchor used by validation
     * errors.
     */
    fun displayMessage(toastString: String) {
        Snackbar.make(llRetrieveParent, toastString, Snackbar.LENGTH_SHORT)
            .setAction("Action", null).show()
    }

    /**
     * Loads service locations the same way vehicleTypeAPI loads types, with the same
     * session-expired and error handling, and replaces locationList on success.
     */
    private fun getLocationAPI() {
        try {
            if (isActivityVisible) {
                showProgress()
                compositeDrawable.add(repository.getLocation()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { pojo: ResponseArrayPojo ->
                        hideProgress()
                        if (pojo.result) {
                            locationList = pojo.data
                        } else if (pojo.message == "Your session expired.") {
                            PreferenceHandler.writeString(this,
                                PreferenceHandler.VERIFICATION_TOKEN,
                                "")
                            startActivity(Intent(this, SplashActivity::class.java))
                            finishAffinity()
                        } else {
                            CommonUtils.showToastMessageShort(this, pojo.message)
                        }
                    }, Consumer<Throwable> { e: Throwable ->
                        hideProgress()
                        CommonUtils.showErrorDialog(this,
                            ErrorHandler.getMessage(e, this),
                            resources.getString(R.string.err_hint_alert)
                        )
                        e.printStackTrace()
                    }))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one multipart request from the validated form: the two dates converted from their
     * labels, optional photo parts, and text parts for ids and numbers, then submits it through
     * the repository.
     */
    private fun profileInfoAPI() {
        val passportExpiry = DateConvertor.changeDateFormatM_Y(
            tv_passport_date.text.toString().trim())
        val licenceExpiry = DateConvertor.changeDateFormatM_Y(
            tv_licence_expiry_date.text.toString().trim())
        try {
            if (isActivityVisible) {
                showProgress()
                var licencePart: MultipartBody.Part? = null
                var passportPart: MultipartBody.Part? = null
                // The passport photo part is added only when a file was picked; otherwise null is
                // passed and only the licence photo goes with the request.
                if (selectedFilePassport != null) {
                    passportPart = MultipartBody.Part.createFormData("passport_pic",
                        ".jpg",
                        RequestBody.create(MediaType.parse("*/*"),
                            selectedFilePassport!!))
                }
                if (selectedFileLicence != null) {
                    licencePart = MultipartBody.Part.createFormData("license_pic",
                        ".jpg",
                        RequestBody.create(MediaType.parse("*/*"),
                            selectedFileLicence!!))
                }
                val vehicle_typeBody =
                    RequestBody.create(MediaType.parse("text/plain"), vehicleid)
                val lBody = RequestBody.create(MediaType.parse("text/plain"), service_location)
                val licenceExpBody =
                    RequestBody.create(MediaType.parse("text/plain"), licenceExpiry)
                val passportExpBody =
                    RequestBody.create(MediaType.parse("text/plain"), passportExpiry)


                val classIdBody =
                    RequestBody.create(MediaType.parse("text/plain"), classId)

                // Keys must match the server's field names exactly as spelled, including
                // licence_no beside license_expiry_date; classId goes out as an empty string for
                // bikes.
                val map = HashMap<String, RequestBody>()
                map["service_class"] = classIdBody
                map["passport_no"]  = RequestBody.create(MediaType.parse("text/plain"),
                    edt_pasport_number.text.toString().trim())
                map["passport_expiry_date"] = passportExpBody
                map["licence_no"]= RequestBody.create(MediaType.parse("text/plain"),
                    edt_licence_number.text.toString().trim())
                map["vehicle_type"] = vehicle_typeBody
                map["service_location"] = lBody
                map["license_expiry_date"] = licenceExpBody
                compositeDrawable.add(repository.profile(passportPart, licencePart, map)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { pojo: ResponsePojo ->
                        hideProgress()
                        // The server message is always shown; it is followed by navigation only
                        // when result is true.
                        CommonUtils.showToastMessageShort(this, pojo.message)
                        if (pojo.result) {
                            // Records sign-up progress as screen "3" plus the vehicle type for
                            // later screens; this activity is not finished, so Back returns to it.
                            SharedHelper.putKey(this, "screen", "3")
                            SharedHelper.putKey(this, "vehicle_type", vehicleType)
                            val intent = Intent(mActivity, VehicleInfoActivity::class.java)
                            startActivity(intent)
                        }
                    }, Consumer<Throwable> { e: Throwable ->
                        hideProgress()
                        CommonUtils.showErrorDialog(this,
                            ErrorHandler.getMessage(e, this),
                            resources.getString(R.string.hint_alert)
                        )
                        e.printStackTrace()
                    }))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



}
