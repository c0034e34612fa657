/*
 * Loads the driver's saved documents and choices, lets the driver edit them, and posts them back
 * as one multipart update. On start, fetchPersonalInfo fills the form and the chosen ids while
 * getLists loads the vehicle types and locations in parallel. showNames runs after each answer, so
 * the chosen names appear whichever answer arrives last. Choosing the "Car" vehicle type reveals
 * the service-class section, which getServiceClass fills. Photos come from the file picker once
 * permissions are granted, and checkValidation gates updatePersonalInfo, which closes the screen
 * on code 200.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.Request
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.Helper.URLHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.CommonUtils
import com.garriza.drivilldriver.Utilities.DateConvertor
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.Utilities.PermissionHelper
import com.garriza.drivilldriver.Utilities.Utils
import com.garriza.drivilldriver.model.DataArrayPojo
import com.garriza.drivilldriver.model.profile.ResultProfileData
import com.garriza.drivilldriver.ui.activity.permission.ConnectionHelperUtil
import com.garriza.drivilldriver.ui.adapter.LocationListAdapter
import com.garriza.drivilldriver.ui.adapter.ServiceClassAdapter
import com.garriza.drivilldriver.ui.adapter.VehicleListAdapter
import com.garriza.kindredapp.app.ClickListener

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_personal_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Edits the driver's personal documents from the Documents screen: the form of sign-up step 2, filled with what the
 * server holds (api/provider/profile/info) and saved with ApiService.updatePersonalInfo.
 */
class UpdatePersonalInfoActivity : BaseActivity(), View.OnClickListener, PermissionHelper.PermissionCallBack {
    private lateinit var permissionHelper: PermissionHelper
    /**
     * Camera and storage access are requested together, and the photo picker opens only from
     * granted.
     */
    private val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var profile: JSONObject? = null
    /**
     * The lists start empty. Vehicle types and locations are replaced when their answers arrive,
     * and service classes are refilled; the pickers read rows by position and showNames matches
     * them by id.
     */
    private var vehicleTypeList = ArrayList<DataArrayPojo>()
    private var serviceClassList = ArrayList<DataArrayPojo>()
    private var locationList = ArrayList<DataArrayPojo>()
    /**
     * These hold server ids as strings, compared with the id field of the list rows; classId == ""
     * counts as no class chosen.
     */
    private var vehicleId = ""
    private var serviceLocation = ""
    private var classId = ""
    /**
     * Whether the vehicle type resolved last was "Car". showNames compares it with the new value
     * so that service classes are fetched only on the switch into Car.
     */
    private var isCar = false
    /**
     * Set to "passport" or "licence" by the tap that started the picker, so onActivityResult knows
     * which slot the photo fills.
     */
    private var imageCheck = ""
    /**
     * True when the server already holds a licence picture, which removes the need to pick a new
     * one.
     */
    private var hasLicencePic = false
    /**
     * Files picked on this screen. Null means none was picked, and then no file part is sent for
     * that slot.
     */
    private var selectedFilePassport: File? = null
    private var selectedFileLicence: File? = null

    override fun getLayoutId() = R.layout.activity_personal_info

    override fun onLayoutCreated() {
        permissionHelper = PermissionHelper(mActivity, this)
        iv_back.setOnClickListener { finish() }
        // The layout is the sign-up form, with its button relabelled for an update.
        btnNext.text = getString(R.string.signup_update)
        recycler_vehicletype.layoutManager = LinearLayoutManager(this)
        recycler_loc.layoutManager = LinearLayoutManager(this)
        rvClassType.layoutManager = LinearLayoutManager(this)
        // When offline, only a toast appears and nothing is fetched, so the form stays empty.
        if (ConnectionHelperUtil.isConnected(this)) {
            fetchPersonalInfo()
            getLists()
        } else CommonUtils.showToastMessageShort(this, getString(R.string.something_went_wrong_net))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnNext -> checkValidation()
            R.id.tv_passport_date -> pickDate(tv_passport_date)
            R.id.tv_licence_expiry_date -> pickDate(tv_licence_expiry_date)
            R.id.rl_passport_img -> {
                // A granted permission request leads to granted(), which opens the picker; that is
                // why imageCheck must be set first.
                imageCheck = "passport"
                permissionHelper.getPermission(permission)
            }
            R.id.rl_licence_img -> {
                imageCheck = "licence"
                permissionHelper.getPermission(permission)
            }
            R.id.tv_vehicle_type -> {
                recycler_vehicletype.visibility = View.VISIBLE
                recycler_vehicletype.adapter = VehicleListAdapter(vehicleTypeList, this, listener { position ->
                    recycler_vehicletype.visibility = View.GONE
                    vehicleId = vehicleTypeList[position].id
                    // Classes belong to a vehicle type, so the old class choice is cleared.
                    // showNames then fetches the classes if the new type is Car.
                    classId = ""
                    tvClassType.text = ""
                    showNames()
                })
            }
            R.id.tv_loc -> {
                recycler_loc.visibility = View.VISIBLE
                recycler_loc.adapter = LocationListAdapter(locationList, this, listener { position ->
                    recycler_loc.visibility = View.GONE
                    serviceLocation = locationList[position].id
                    showNames()
                })
            }
            R.id.tvClassType -> {
                rvClassType.visibility = View.VISIBLE
                rvClassType.adapter = ServiceClassAdapter(serviceClassList, this, listener { position ->
                    rvClassType.visibility = View.GONE
                    classId = serviceClassList[position].id
                    tvClassType.text = serviceClassList[position].name
                })
            }
        }
    }

    /**
     * Adapts a position lambda to the adapters' ClickListener, ignoring long clicks and check
     * changes.
     */
    private fun listener(picked: (Int) -> Unit) = object : ClickListener {
        override fun onItemClicked(position: Int) = picked(position)
        override fun onLongItemClicked(position: Int, view: View) {}
        override fun onCheckChangedListener(position: Int, isCheck: Boolean) {}
    }

    private fun pickDate(textView: TextView) {
        val cal = Calendar.getInstance()
        val dialog = DatePickerDialog(this, { _, year, month, day ->
            cal.set(year, month, day)
            // The same pattern that formDate produces, so fetched dates and picked dates look
            // alike.
            textView.text = SimpleDateFormat("dd MMMM yyyy", Locale.US).format(cal.time)
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        // cal still holds the current time at this point, so no date before today can be picked.
        dialog.datePicker.minDate = cal.timeInMillis
        dialog.show()
    }

    /** A stored "MM/yy" expiry as the form shows dates ("dd MMMM yyyy"); DateConvertor turns it back on save. */
    private fun formDate(monthYear: String): String = try {
        // "MM/yy" has no day, so the parsed date falls on the 1st of that month. An empty or
        // malformed value yields "", which fails the licence date check on save.
        SimpleDateFormat("dd MMMM yyyy", Locale.US).format(SimpleDateFormat("MM/yy", Locale.US).parse(monthYear)!!)
    } catch (e: Exception) {
        ""
    }

    override fun granted() {
        FilePickerBuilder.instance.setMaxCount(1).enableCameraSupport(true)
            .setActivityTheme(R.style.LibAppTheme).pickPhoto(this)
    }

    override fun notGranted() {
        // A refusal triggers another request for the same permissions.
        permissionHelper.getPermission(permission)
    }

    override fun onRationaleShouldBeShown() {
        Utils.showAttentionAlert(mActivity!!, getString(R.string.allow_both_permission))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful photo pick that comes with data is handled; any other result leaves
        // the form unchanged.
        if (requestCode != FilePickerConst.REQUEST_CODE_PHOTO || resultCode != Activity.RESULT_OK || data == null) return
        val photos = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS") ?: return
        // The picker allows one photo, so only the first is used; a URI with no resolvable file
        // path is ignored.
        val path = ContentUriUtils.getFilePath(this, photos[0]) ?: return
        // Any imageCheck value other than "passport" goes to the licence slot.
        if (imageCheck == "passport") {
            selectedFilePassport = File(path)
            showImage(path, img_passport, ivCamPassportPic)
        } else {
            selectedFileLicence = File(path)
            showImage(path, img_licence, ivCamLicencePic)
        }
    }

    private fun showImage(source: String, image: ImageView, camera: View) {
        image.visibility = View.VISIBLE
        camera.visibility = View.GONE
        // Glide loads both the local path of a picked file and the server URL of a saved picture.
        Glide.with(this).load(source).into(image)
    }

    private fun fetchPersonalInfo() {
        showProgress()
        val request = FetchPersonalInfoRequest(this, JSONObject(), Request.Method.GET,
            URLHelper.base + "api/provider/profile/info", null,
            Response.Listener { response ->
                hideProgress()
                // A reply with any code other than 200 shows its message and leaves the form as it
                // is.
                if (response.optInt("code") != 200) {
                    showSnackBar(response.optString("message"), llRetrieveParent)
                    return@Listener
                }
                // A missing profile becomes an empty object, so every field below reads as empty
                // rather than throwing.
                val p = response.optJSONObject("data")?.optJSONObject("profile") ?: JSONObject()
                profile = p
                edt_pasport_number.setText(p.optString("passport_no"))
                tv_passport_date.text = formDate(p.optString("passport_expiry_date"))
                edt_licence_number.setText(p.optString("licence_no"))
                tv_licence_expiry_date.text = formDate(p.optString("license_expiry_date"))
                if (p.optString("passport_pic").isNotEmpty()) showImage(p.optString("passport_pic"), img_passport, ivCamPassportPic)
                // Kept so that checkValidation can accept the saved licence picture in place of a
                // new one.
                hasLicencePic = p.optString("license_pic").isNotEmpty()
                if (hasLicencePic) showImage(p.optString("license_pic"), img_licence, ivCamLicencePic)
                vehicleId = p.optString("vehicle_type")
                serviceLocation = p.optString("service_location")
                classId = p.optString("service_class")
                // The ids alone show nothing on screen; showNames turns them into names once the
                // lists are loaded.
                showNames()
            },
            Response.ErrorListener { error ->
                hideProgress()
                val body = error.networkResponse?.data
                // The error body is parsed for a "message"; a missing or non-JSON body falls back
                // to please_try_again.
                val message = if (body == null) null else try {
                    JSONObject(String(body)).optString("message")
                } catch (e: Exception) {
                    null
                }
                showSnackBar(if (message.isNullOrEmpty()) getString(R.string.please_try_again) else message, llRetrieveParent)
            })
        XuberApplication.getInstance()?.addToRequestQueue(request)
    }

    private fun getLists() {
        // The two list calls run in parallel, and each calls showNames when it finishes, so the
        // names resolve whichever call ends last.
        compositeDrawable.add(repository.vehicle_type()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ pojo ->
                if (pojo.result) vehicleTypeList = pojo.data else CommonUtils.showToastMessageShort(this, pojo.message)
                // Also called after a failed result, which leaves that list empty and its name
                // blank.
                showNames()
            }, { e ->
                CommonUtils.showErrorDialog(this, ErrorHandler.getMessage(e, this), getString(R.string.err_hint_alert))
            }))
        compositeDrawable.add(repository.getLocation()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ pojo ->
                if (pojo.result) locationList = pojo.data else CommonUtils.showToastMessageShort(this, pojo.message)
                showNames()
            }, { e ->
                CommonUtils.showErrorDialog(this, ErrorHandler.getMessage(e, this), getString(R.string.err_hint_alert))
            }))
    }

    /** Shows the names of the chosen vehicle type and location once both the choice and the lists are known. */
    private fun showNames() {
        // Does nothing until both the list and the id are present, and an id with no matching row
        // shows no name.
        vehicleTypeList.firstOrNull { it.id == vehicleId }?.let {
            tv_vehicle_type.text = it.type
            // An exact match on "Car"; any other type hides the class section.
            val car = it.type == "Car"
            llCarClass.visibility = if (car) View.VISIBLE else View.GONE
            // At load, showNames can run three times. Only the first run that sees Car while isCar
            // is false fetches classes, so they are requested once.
            if (car && !isCar) getServiceClass()
            isCar = car
        }
        locationList.firstOrNull { it.id == serviceLocation }?.let { tv_loc.text = it.location }
    }

    private fun getServiceClass() {
        // Cleared first so that a repeated fetch does not append duplicates.
        serviceClassList.clear()
        val classUrl = Ref.ObjectRef<String>()
        // The vehicle type id is appended to the class endpoint; id 3 gives GET_SERVICE_CLASS
        // followed by "3".
        classUrl.element = URLHelper.GET_SERVICE_CLASS + vehicleId
        val request = GetServiceClassRequest(this, classUrl, Request.Method.GET, classUrl.element, null,
            Response.Listener { response ->
                if (response.optInt("code") != 200) {
                    showToast(response.optString("message"), this)
                    return@Listener
                }
                val rows = response.optJSONArray("data") ?: return@Listener
                for (i in 0 until rows.length()) {
                    val row = rows.getJSONObject(i)
                    serviceClassList.add(DataArrayPojo(id = row.optString("id"), name = row.optString("name")))
                }
                // Shows the saved class name once the classes arrive; a classId with no matching
                // row leaves the text blank.
                serviceClassList.firstOrNull { it.id == classId }?.let { tvClassType.text = it.name }
            },
            Response.ErrorListener { showSnackBar(getString(R.string.please_try_again), llRetrieveParent) })
        XuberApplication.getInstance()?.addToRequestQueue(request)
    }

    private fun checkValidation() {
        // The checks run in order, and only the first failure is shown. Passport expiry and
        // passport picture are not required.
        when {
            edt_pasport_number.text.toString().trim().isEmpty() ->
                showSnackBar(getString(R.string.err_passport), llRetrieveParent)
            edt_licence_number.text.toString().trim().isEmpty() ->
                showSnackBar(getString(R.string.err_licence_number), llRetrieveParent)
            tv_licence_expiry_date.text.toString().trim().isEmpty() ->
                showSnackBar(getString(R.string.err_licence_date), llRetrieveParent)
            tv_vehicle_type.text.toString().trim().isEmpty() ->
                showSnackBar(getString(R.string.err_vehicle_type), llRetrieveParent)
            tv_loc.text.toString().trim().isEmpty() ->
                showSnackBar(getString(R.string.err_location), llRetrieveParent)
            // A Car needs a class; for other types classId is ignored and sent as "".
            isCar && classId == "" -> showSnackBar("Please select service class for car", llRetrieveParent)
            // A licence picture is required unless the server already holds one.
            selectedFileLicence == null && !hasLicencePic ->
                showSnackBar(getString(R.string.err_licence_pic), llRetrieveParent)
            ConnectionHelperUtil.isConnected(this) -> updatePersonalInfo()
            else -> CommonUtils.showToastMessageShort(this, getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * Plain-text part for each form field of the multipart map.
     */
    private fun text(value: String): RequestBody = RequestBody.create(MediaType.parse("text/plain"), value)

    /**
     * The upload's filename is always ".jpg"; a null file gives a null part.
     */
    private fun filePart(name: String, file: File?): MultipartBody.Part? =
        if (file == null) null else MultipartBody.Part.createFormData(name, ".jpg", RequestBody.create(MediaType.parse("*/*"), file))

    private fun updatePersonalInfo() {
        showProgress()
        val map = HashMap<String, RequestBody>()
        // Types other than Car send an empty class, even if one was chosen earlier.
        map["service_class"] = text(if (isCar) classId else "")
        map["passport_no"] = text(edt_pasport_number.text.toString().trim())
        map["passport_expiry_date"] = text(DateConvertor.changeDateFormatM_Y(tv_passport_date.text.toString().trim()))
        map["licence_no"] = text(edt_licence_number.text.toString().trim())
        map["license_expiry_date"] = text(DateConvertor.changeDateFormatM_Y(tv_licence_expiry_date.text.toString().trim()))
        map["vehicle_type"] = text(vehicleId)
        map["service_location"] = text(serviceLocation)
        // A null part means no new photo for that slot; the third argument is always null here.
        compositeDrawable.add(repository.updatePersonalInfo(filePart("passport_pic", selectedFilePassport),
            filePart("license_pic", selectedFileLicence), null, map)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result: ResultProfileData ->
                hideProgress()
                CommonUtils.showToastMessageShort(this, result.message)
                // Only code 200 closes the screen. Any other code shows its message and keeps the
                // form open for another try.
                if (result.code == 200) finish()
            }, { e ->
                hideProgress()
                CommonUtils.showErrorDialog(this, ErrorHandler.getMessage(e, this), getString(R.string.hint_alert))
            }))
    }
}
