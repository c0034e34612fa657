/*
 * Lets a driver edit their saved vehicle record: brand, model, year, region, category, vehicle and
 * tax numbers, optional fitness and insurance numbers, and three photos. On start it loads the
 * brand list, then the saved vehicle profile, then the brand's model, year, region and category
 * lists, and matches the saved ids against each list to fill the labels. Picker dialogs and photo
 * choices write into shared id strings and File fields. The Upload button validates the form, asks
 * for the stored passcode, and sends everything as one multipart request through
 * `repository.vehicleUpdate`.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.CommonUtils
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.Utilities.PermissionHelper
import com.garriza.drivilldriver.Utilities.PreferenceHandler
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.Utilities.Utils
import com.garriza.drivilldriver.dialog.IonCompressListners
import com.garriza.drivilldriver.model.DataArrayPojo
import com.garriza.drivilldriver.model.ResponseArrayPojo
import com.garriza.drivilldriver.model.ResponsePojo
import com.garriza.drivilldriver.ui.activity.SplashActivity
import com.garriza.drivilldriver.ui.activity.permission.ConnectionHelperUtil
import com.garriza.drivilldriver.ui.adapter.BrandsListAdapter
import com.garriza.kindredapp.app.ClickListener

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.update_activity_vehicle_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Acts as its own click listener for the form fields, as the `IonCompressListners` target that
 * receives image paths, and as the `PermissionHelper` callback that opens the photo picker once
 * camera and storage access is granted.
 */
class UpdateVehicleInfoActivity : BaseActivity(), View.OnClickListener, IonCompressListners,
    PermissionHelper.PermissionCallBack {
    /**
     * Created in onLayoutCreated, so it must not be used before the layout callback has run.
     */
    private lateinit var permissionHelper: PermissionHelper
    /**
     * Set to true in onLayoutCreated and never cleared here; every API method checks it before
     * starting a request.
     */
    var isActivityVisible = false
    /**
     * Read once in init; checkValidation and fetchVehicleInfo use this stored value rather than
     * testing the connection again.
     */
    var isInternet = false
    /**
     * Filled from the picker result; only its first entry is ever used.
     */
    var photoPaths: ArrayList<Uri>? = null
    /**
     * The list picker currently on screen; vClickListener cancels it when an item is chosen.
     */
    var getListsDialog: Dialog? = null
    /**
     * The `service` object of the saved profile. While it is non-null, getBrandModelAPI matches
     * the saved model, year, region and category ids against the new lists. Choosing a new brand
     * sets it to null so those saved values are not applied again.
     */
    var serviceJson: JSONObject? = null
    /**
     * Records which picker is open ("year", "all_brands", "model", "region" or "category"), so
     * vClickListener knows which list the clicked position indexes.
     */
    var listType = ""
    /**
     * Brand rows from getBrandsAPI. updateUI and the brand picker read them by position and by id.
     */
    var AllBrandsList = ArrayList<DataArrayPojo>()
    var BrandModelList = ArrayList<DataArrayPojo>()
    var YearModelList = ArrayList<DataArrayPojo>()
    var RegionModelList = ArrayList<DataArrayPojo>()
    var CategoryModelList = ArrayList<DataArrayPojo>()
    /**
     * Photo files chosen in this session. A null file means no part is sent for that photo in
     * vehicleInfoAPI.
     */
    private var selectedFileFitness: File? = null
    private var selectedFileInsurance: File? = null
    private var vehiclePicFile: File? = null
    /**
     * Target for the next picked photo: "fitness", "insurance", or an empty string for the vehicle
     * photo. It is set before the permission request and read after the picker returns.
     */
    var imageCheck = ""
    /**
     * These id strings are sent to the server as they are. They are filled from the saved profile
     * or from picker clicks and stay empty until one of those sets them.
     */
    var brandString = ""
    var modelString = ""
    var regionString = ""
    var categoryString = ""
    var yearString = ""
    /**
     * Holds the saved region id while getBrandModelAPI looks for it in RegionModelList;
     * regionString is set only when a match is found.
     */
    var regionD = ""
    /**
     * False during the first load, so the brands → profile → models chain shares one progress
     * indicator. The brand field click sets it to true. From then on getBrandsAPI hides the
     * progress itself and does not fetch the profile, and getBrandModelAPI shows its own progress.
     */
    private var isShowProgress = false
    /**
     * Year labels from the brand details response; the year picker's clicks read from this list.
     */
    var yearList = ArrayList<String>()
    var picPath = "https://203.0.113.10/storage/"
    internal var utils = Utilities()
    override fun getLayoutId(): Int {
        return R.layout.update_activity_vehicle_info
    }

    // Permission Strings
    private val permission = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Starts the screen: it builds the permission helper before anything can request permissions,
     * marks the activity visible so the API guards pass, and then runs init.
     */
    override fun onLayoutCreated() {
        permissionHelper = PermissionHelper(mActivity, this)
        isActivityVisible = true
        init()

    }

    private fun init() {
        // If the device is offline at start, no brand, profile or model request is made, and the
        // form stays empty.
        isInternet = ConnectionHelperUtil.isConnected(mActivity!!)
        if (isInternet) {
            getBrandsAPI()
        }
        // The back arrow only finishes the activity; nothing typed or picked is saved.
        iv_back.setOnClickListener { finish() }
    }

    /**
     * Called by PermissionHelper once all three permissions are held, so the picker opens straight
     * after a tap on a photo area.
     */
    override fun granted() {
        onPickPhoto()
    }

    /**
     * Asks again with the same permission array. The helper then reports granted, notGranted or
     * the rationale case.
     */
    override fun notGranted() {
        permissionHelper.getPermission(permission)
    }

    /**
     * Shows an explanation instead of asking again when the system says a rationale is due.
     */
    override fun onRationaleShouldBeShown() {
        Utils.showAttentionAlert(
            mActivity!!,
            getString(R.string.allow_both_permission)
        )
    }

    /**
     * Opens the photo picker with camera capture. onActivityResult reads only the first returned
     * item, so a single photo is used per pick.
     */
    private fun onPickPhoto() {
        FilePickerBuilder.getInstance()
            .setMaxCount(5)
            .enableCameraSupport(true)
            .setActivityTheme(R.style.LibAppTheme)
            .setMaxCount(1)
            .pickPhoto(this)
    }

    //image result
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // Only an accepted result that carries an Intent is handled; a cancelled pick leaves
            // the earlier file and preview unchanged.
            FilePickerConst.REQUEST_CODE_PHOTO -> if (resultCode == Activity.RESULT_OK && intent != null) {
                photoPaths = ArrayList()
                (photoPaths as ArrayList<Uri>).addAll(intent.getParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)!!)
                // Only the first selected item is used, which matches the single-photo picker.
                val uri = (photoPaths as ArrayList<Uri>)[0]

                // Turns the content Uri into a file path; if no path can be resolved, the method
                // returns and nothing is stored.
                uploadImage(ContentUriUtils.getFilePath(this, uri) ?: return)
            }
        }
    }

    //upload image in image view

    private fun uploadImage(path: String) {
        // Sends the path to the slot chosen by imageCheck. "fitness" and "insurance" swap the
        // camera icon for the preview. Any other value, including the empty string, sets the
        // vehicle photo. For example, after a tap on rl_insurance_img, imageCheck is "insurance"
        // and the file goes to selectedFileInsurance.
        when (imageCheck) {
            "fitness" -> {
                // Wraps the picked path without changing it; this File is what vehicleInfoAPI
                // later uploads.
                val compressedImageFile = File(path)
                img_fitness.visibility = View.VISIBLE
                ivCamFitessPic.visibility = View.GONE
                // Glide decodes the bitmap in the background and sets the preview in
                // onResourceReady. The file field below is assigned straight away, before that
                // load finishes.
                Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            img_fitness.setImageBitmap(resource)
                        }
                    })
                // A later pick for the same slot replaces this file, so only the last photo chosen
                // per slot is uploaded.
                this.selectedFileFitness = compressedImageFile

            }
            "insurance" -> {
                val compressedImageFile = File(path)
                img_insurance.visibility = View.VISIBLE
                ivCamInsurPic.visibility = View.GONE
                Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            img_insurance.setImageBitmap(resource)
                        }
                    })
                this.selectedFileInsurance = compressedImageFile
            }
            else -> {
                // The empty or any unknown imageCheck lands here, so the vehicle photo is the
                // default target.
                val compressedImageFile = File(path)
                Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .placeholder(R.drawable.ic_car)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            ivVehiclePic.setImageBitmap(resource)
                        }
                    })
                this.vehiclePicFile = compressedImageFile
            }
        }
    }

    /**
     * Same routing as uploadImage, for a path that arrives through the `IonCompressListners`
     * callback: it shows the preview and stores the File in the slot named by imageCheck.
     */
    override fun onExecuteResult(path: String) {
        when (imageCheck) {
            "fitness" -> {
                val compressedImageFile = File(path)
                img_fitness.visibility = View.VISIBLE
                ivCamFitessPic.visibility = View.GONE
                Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            img_fitness.setImageBitmap(resource)
                        }
                    })
                this.selectedFileFitness = compressedImageFile

            }
            "insurance" -> {
                val compressedImageFile = File(path)
                img_insurance.visibility = View.VISIBLE
                ivCamInsurPic.visibility = View.GONE
                Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            img_insurance.setImageBitmap(resource)
                        }
                    })
                this.selectedFileInsurance = compressedImageFile
            }
            else -> {
                val compressedImageFile = File(path)
                Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .placeholder(R.drawable.ic_car)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            ivVehiclePic.setImageBitmap(resource)
                        }
                    })
                this.vehiclePicFile = compressedImageFile
            }
        }
    }

    /**
     * Each list field records listType before it opens the picker, because the shared
     * vClickListener reads listType later to decide which list the clicked position belongs to.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_year -> {
                // The year picker works only after getBrandModelAPI has filled yearList. Before
                // that, the list is empty.
                listType = "year"
                getAddListsDialog("year")
            }
            R.id.tv_brand_name -> {
                // From here on, any brand-list or model-list request shows and hides its own
                // progress indicator.
                isShowProgress = true
                listType = "all_brands"
                getAddListsDialog("all_brands")
            }
            R.id.tv_model_name -> {
                listType = "model"
                getAddListsDialog("model")
            }
            R.id.tv_region_name -> {
                listType = "region"
                getAddListsDialog("region")
            }
            R.id.tv_category -> {
                listType = "category"
                getAddListsDialog("category")
            }
            // The photo target is recorded before the permission request, because the picker
            // result is routed by imageCheck only after the permission and picker steps finish.
            R.id.rl_fitness_img -> {
                imageCheck = "fitness"
                permissionHelper.getPermission(permission)
            }
            R.id.rl_insurance_img -> {
                imageCheck = "insurance"
                permissionHelper.getPermission(permission)

            }
            R.id.rl_vehicle_img -> {
                // An empty imageCheck selects the vehicle photo in uploadImage and
                // onExecuteResult.
                imageCheck = ""
                permissionHelper.getPermission(permission)
            }
            // Upload goes through validation and then the passcode dialog; no request is sent
            // straight from this click.
            R.id.btnUpload -> checkValidation()
        }
    }

    /**
     * Only the vehicle number and the tax token number are required; brand, model, year, region,
     * category and the photos are not checked here. The first empty required field gets focus and
     * a snackbar, and the later checks are skipped.
     */
    private fun checkValidation() {
        if (edt_digits.text.toString().trim().isEmpty()) {
            showSnackBar(getString(R.string.err_vehicle_number), llRetrieveParent)
            edt_digits.requestFocus()

        }
        else if (edt_tax_number.text.toString().trim().isEmpty()) {
            showSnackBar(getString(R.string.err_tax_token), llRetrieveParent)
            edt_tax_number.requestFocus()

        }
        else if (isInternet) {
            // The online check uses the value stored by init, not the current connection state.
            openPassCodeDialog()
        } else {
            CommonUtils.showToastMessageShort(
                mActivity!!,
                getString(R.string.something_went_wrong_net)
            )
        }
    }

    /**
     * Asks the user for the passcode before upload. The entered text is trimmed and compared with
     * the "passcode" value stored under SharedHelper. On a match, the vehicle update request is
     * sent and the dialog closes; an empty or different entry only shows a toast.
     */
    private fun openPassCodeDialog() {


        // The custom view provides the etComments field, and it is attached with setView before
        // show.
        val dialogView = layoutInflater.inflate(R.layout.enter_otp_dialog, null)
        // Built as a non-cancelable dialog, so a back press or an outside tap does not close it;
        // only the Verify and Cancel buttons act.
        val alertDialogBuilder = AlertDialog.Builder(mActivity!!).create()
        alertDialogBuilder.setTitle("Passcode verification")
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setMessage("Enter 4 digits passcode")
        val etComments = dialogView.findViewById<View>(R.id.etComments) as EditText
        // For example, if the stored passcode is "1234", an entry of " 1234 " matches after
        // trimming, and vehicleInfoAPI runs.
        alertDialogBuilder.setButton(AlertDialog.BUTTON_POSITIVE, "Verify") { dialog, which ->

            if (etComments.text.toString().trim() == "") {
                showToast("Passcode empty", mActivity)
            } else if (etComments.text.toString().trim() == SharedHelper.getKey(
                    mActivity,
                    "passcode"
                )
            ) {
                // vehicleInfoAPI reads the stored passcode again to send it, so the uploaded value
                // is the stored one, not the typed text.
                vehicleInfoAPI()
                dialog.dismiss()
            } else {
                showToast("Wrong Passcode", mActivity)
            }

        }
        alertDialogBuilder.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel") { dialog, which ->
            dialog.dismiss()
        }
        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.show()

    }


    /**
     * Fills the form from the profile response and then starts the model lookup for the saved
     * brand. If the response has no "service" object, the !! throws and the catch skips everything
     * below, so the form stays empty and no model lists are loaded.
     */
    private fun updateUI(response: JSONObject?) {
        try {
            serviceJson = response?.optJSONObject("service")!!

            // The fitness and insurance previews are shown even when the profile has no picture;
            // Picasso only loads a picture for a non-empty URL.
            img_fitness.visibility = View.VISIBLE

            ivCamFitessPic.visibility = View.GONE

            // Each picture loads only when its URL string is non-empty. The placeholder is shown
            // during loading and also when loading fails.
            if (serviceJson != null) {
                if (serviceJson!!.optString("vehicle_pic", "")!!.isNotEmpty()) {
                    Picasso.with(mActivity)
                        .load(serviceJson!!.optString("vehicle_pic", ""))
                        .placeholder(R.mipmap.placeholder).error(
                            R.mipmap.placeholder
                        )
                        .into(ivVehiclePic)
                }

                if (serviceJson!!.optString("fitness_certificate_pic", "")!!.isNotEmpty()) {
                    Picasso.with(mActivity)
                        .load(serviceJson!!.optString("fitness_certificate_pic", ""))
                        .placeholder(R.mipmap.placeholder).error(
                            R.mipmap.placeholder
                        )
                        .into(img_fitness)
                }
                if (serviceJson!!.optString("insurance_pic", "")!!.isNotEmpty()) {
                    Picasso.with(mActivity)
                        .load(serviceJson!!.optString("insurance_pic", ""))
                        .placeholder(R.mipmap.placeholder).error(
                            R.mipmap.placeholder
                        )
                        .into(img_insurance)
                }
            }
            img_insurance.visibility = View.VISIBLE
            ivCamInsurPic.visibility = View.GONE
            // optString with an empty default puts a blank field, rather than null, in place of
            // any missing key.
            edt_digits.setText(serviceJson?.optString("vehicle_number", ""))
            edt_tax_number.setText(serviceJson?.optString("tax_token_number", ""))
            edt_fitness_name.setText(serviceJson?.optString("fitness_number", ""))
            edt_insurance.setText(serviceJson?.optString("insurance_number", ""))

            // The saved brand id is kept in brandString even if no brand row matches it below, and
            // it is sent unchanged on upload unless the user picks a brand.
            brandString = serviceJson?.optString("brand")!!

            // This is a linear search over the brand rows by id. It stops at the first match and
            // sets the visible brand name. For an empty list, 0..-1 is an empty range, so the
            // label stays blank.
            for (i in 0..AllBrandsList.size-1) {
                if (brandString==AllBrandsList[i].id) {
                    tv_brand_name!!.text = AllBrandsList[i].name
                    brandString=AllBrandsList[i].id
                    break
                }
            }
            // The model, year, region and category lists depend on the brand, so they are loaded
            // only now. serviceJson is still set at this point, so getBrandModelAPI also fills in
            // the saved selections.
            getBrandModelAPI(brandString)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //fetch vehicle info
    private fun fetchVehicleInfo() {
        // Runs only from getBrandsAPI after the brand list is loaded, so updateUI can turn the
        // saved brand id into a name.
        if (isInternet) {
            // A Volley GET with an empty JSON body. The response and error listeners both hide the
            // progress that getBrandsAPI showed during the first load.
            val jsonObjectRequest = object : JsonObjectRequest(
                Request.Method.GET, "https://203.0.113.10/api/provider/profile/get/vehicle",
                JSONObject(),
                Response.Listener { response ->
                    Log.v("GetProfile", response.toString())
                    hideProgress()
                    updateUI(response)
                },
                Response.ErrorListener { error ->
                    hideProgress()
                    // Messages appear only when the server sent a body. A failure with no network
                    // response, such as a timeout, only hides the progress and shows nothing.
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        val jsonobj: JSONObject
                        try {
                            // The error body is parsed as JSON first; if parsing fails, the outer
                            // catch shows the generic error instead of any code-specific message.
                            jsonobj = JSONObject(String(networkResponse.data))
                            when {
                                // For 400, 405 and 500, the server's "message" is shown if it
                                // exists; otherwise the generic error text is used.
                                networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500 -> try {
                                    displayMessage(jsonobj.getString("message"))
                                } catch (e: Exception) {
                                    displayMessage(getString(R.string.something_went_wrong))
                                }

                                // A 401 is ignored here: nothing is shown, and the user stays on
                                // the screen.
                                networkResponse.statusCode == 401 -> {
                                }
                                networkResponse.statusCode == 422 -> {
                                    // A 422 uses the helper's trimmed message, and falls back to
                                    // "please try again" when that is empty or null.
                                    val json = XuberApplication.trimMessage(String(networkResponse.data))
                                    if (json != "" && json != null) {
                                        displayMessage(json)
                                    } else {
                                        displayMessage(getString(R.string.please_try_again))
                                    }
                                }
                                networkResponse.statusCode == 503 -> displayMessage(getString(R.string.server_down))
                                else -> displayMessage(getString(R.string.please_try_again))
                            }
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }
                    }
                }) {
                // Each request sends the stored access token as a Bearer token, plus the
                // X-Requested-With header.
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers["X-Requested-With"] = "XMLHttpRequest"
                    headers["Authorization"] = "Bearer " + SharedHelper.getKey(mActivity, "access_token")
                    return headers
                }
            }
            // The request goes onto the application's shared Volley queue. If getInstance returns
            // null, the safe call drops the request, and the progress indicator stays on screen.
            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)
        } else {
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * Shows text in a short snackbar on the root layout. A null argument throws because of the !!.
     */
    fun displayMessage(toastString: String?) {
        Snackbar
            .make(llRetrieveParent, toastString!!, Snackbar.LENGTH_SHORT)
            .setAction("Action", null).show()
    }

    // Get Lists
    private fun getAddListsDialog(list_type: String) {
        try {
            // A full-screen translucent dialog that dismisses itself on any touch not handled by
            // its views, so tapping the empty area around the list closes it.
            getListsDialog = object : Dialog(this, android.R.style.Theme_Translucent) {
                override fun onTouchEvent(event: MotionEvent): Boolean {
                    dismiss()
                    return true
                }
            }
            // These settings are applied before show, and the list view is looked up after show,
            // because the content view must already be set.
            getListsDialog?.setCanceledOnTouchOutside(true)
            getListsDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            getListsDialog?.setCancelable(true)
            getListsDialog?.setContentView(R.layout.dialog_add_lists)
            getListsDialog?.show()
            // The RecyclerView is looked up after setContentView; a layout without this id would
            // make the cast throw, which the catch below logs.
            val recyclerView_lists =
                getListsDialog!!.findViewById<View>(R.id.recycler_vehicle_lists) as RecyclerView
            recyclerView_lists.layoutManager = LinearLayoutManager(this)
            recyclerView_lists.setHasFixedSize(true)

            // Picks the backing list for the list type. yearList is passed in every case, and the
            // adapter receives the type string as well. For example, "region" shows
            // RegionModelList, so a click at position 2 means RegionModelList[2] in
            // vClickListener.
            if (list_type=="all_brands"){
                val brandsListAdapter = BrandsListAdapter(
                    AllBrandsList,
                    yearList!!,
                    this,
                    vClickListener,
                    "all_brands"
                )
                recyclerView_lists.adapter = brandsListAdapter
            }else if (list_type=="model"){
                val brandsListAdapter = BrandsListAdapter(
                    BrandModelList,
                    yearList!!,
                    this,
                    vClickListener,
                    "model"
                )
                recyclerView_lists.adapter = brandsListAdapter
            }else if (list_type=="year"){
                val brandsListAdapter = BrandsListAdapter(
                    YearModelList,
                    yearList!!,
                    this,
                    vClickListener,
                    "year"
                )
                recyclerView_lists.adapter = brandsListAdapter
            }else if (list_type=="region"){
                val brandsListAdapter = BrandsListAdapter(
                    RegionModelList,
                    yearList!!,
                    this,
                    vClickListener,
                    "region"
                )
                recyclerView_lists.adapter = brandsListAdapter
            }else {
                // Any unmatched type falls back to the category list.
                val brandsListAdapter = BrandsListAdapter(
                    CategoryModelList,
                    yearList!!,
                    this,
                    vClickListener,
                    "category"
                )
                recyclerView_lists.adapter = brandsListAdapter
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The click handler shared by every list picker. It closes the picker and then writes the
     * chosen id and label for the list named in listType. An index outside the list throws, and
     * the catch logs it.
     */
    private val vClickListener = object : ClickListener {
        override fun onItemClicked(position: Int) {
            try {
                getListsDialog?.cancel()
                // Clicks are read by listType, so listType must still hold the type of the picker
                // that is open. Only onClick sets listType.
                when (listType) {
                    "all_brands" -> {
                        brandString = AllBrandsList[position].id
                        // Clearing serviceJson stops getBrandModelAPI from re-applying the saved
                        // model, year, region and category for the new brand. The model is cleared
                        // because model ids belong to one brand.
                        serviceJson = null
                        modelString = ""
                        tv_model_name!!.text = ""
                        // Starts the new brand's list request before the brand label is set. The
                        // response replaces BrandModelList, RegionModelList, CategoryModelList and
                        // yearList.
                        getBrandModelAPI(brandString)
                        tv_brand_name!!.text = AllBrandsList[position].name
                    }
                    "model" -> {
                        modelString = BrandModelList[position].id
                        tv_model_name!!.text = BrandModelList[position].modelname
                    }
                    "year" -> {
                        // The year comes from yearList, the plain strings from getBrandModelAPI.
                        // yearString is sent as "model_year".
                        yearString = yearList[position]!!
                        tv_year!!.text = yearList[position]
                    }
                    "region" -> {
                        regionString = RegionModelList[position].id
                        tv_region_name!!.text = RegionModelList[position].region
                    }
                    "category" -> {
                        categoryString = CategoryModelList[position].id
                        tv_category!!.text = CategoryModelList[position].category
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // These callbacks are unused by the pickers and do nothing.
        override fun onCheckChangedListener(position: Int, isCheck: Boolean) {

        }

        override fun onLongItemClicked(position: Int, view: View) {

        }
    }

    //Getting Car Brands Api
    @SuppressLint("CheckResult")
    private fun getBrandsAPI() {
        // The first step of the load chain: brands, then the saved profile (fetchVehicleInfo),
        // then the brand's lists (getBrandModelAPI). Results reach the main thread, and the
        // disposable is added to compositeDrawable.
        try {
            if (isActivityVisible) {
                // During the first load, isShowProgress is false. This progress then stays up
                // through fetchVehicleInfo, and getBrandModelAPI hides it.
                showProgress()
                compositeDrawable.add(
                    repository.getBrands(
                        SharedHelper
                            .getKey(
                                mActivity,
                                "user_id"
                            )
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { pojo: ResponseArrayPojo ->
                                if (isShowProgress) {
                                    // During the first load, the progress is not hidden here, so
                                    // one indicator covers the profile fetch that follows.
                                    hideProgress()
                                }
                                if (pojo.result) {
                                    // Replaces the brand list; the !! throws inside the subscriber
                                    // if a successful response has no data.
                                    AllBrandsList = pojo.data!!
                                    // The saved profile is fetched only when isShowProgress is
                                    // false, which is the normal case for the call made by init.
                                    if (!isShowProgress){
                                        fetchVehicleInfo()

                                    }

                                } else {
                                    hideProgress()
                                    // This exact server message ends the session: the stored
                                    // verification token is cleared, and the user is sent to the
                                    // splash screen.
                                    if (pojo.message == "Your session expired.") {
                                        PreferenceHandler.writeString(
                                            this@UpdateVehicleInfoActivity,
                                            PreferenceHandler.VERIFICATION_TOKEN,
                                            ""
                                        )
                                        startActivity(Intent(this@UpdateVehicleInfoActivity, SplashActivity::class.java))
                                        // finishAffinity closes this activity and the ones under
                                        // it in the task, so back cannot return to the expired
                                        // screen.
                                        finishAffinity()
                                    } else {
                                        CommonUtils.showToastMessageShort(
                                            this@UpdateVehicleInfoActivity,
                                            pojo.message
                                        )
                                    }
                                }
                            },
                            { throwable: Throwable ->
                                hideProgress()
                                // Network and parsing errors show an alert with the message from
                                // ErrorHandler.
                                CommonUtils.showErrorDialog(
                                    this@UpdateVehicleInfoActivity,
                                    ErrorHandler.getMessage(
                                        throwable,
                                        this@UpdateVehicleInfoActivity
                                    ),
                                    resources.getString(R.string.err_hint_alert)
                                )
                                throwable.printStackTrace()
                            }
                        ))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    //getting brands car modal
    @SuppressLint("CheckResult")
    private fun getBrandModelAPI(brandid: String) {
        // Loads the lists that belong to one brand. When serviceJson still holds the saved
        // profile, it also turns the saved ids into visible labels.
        try {
            if (isActivityVisible) {
                // Progress is shown only after a brand field click. On the first load, the
                // indicator from getBrandsAPI is still showing.
                if (isShowProgress) {
                    showProgress()
                }
                // The brand id goes in as the only request field; an empty id is sent unchanged.
                val details = HashMap<String, String>()
                details["brand_id"] = brandid
                compositeDrawable.add(
                    repository.brandDetails(details)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { pojo: ResponsePojo ->
                                hideProgress()
                                // On success, all four brand-dependent lists are replaced, so open
                                // pickers show this brand's choices from now on.
                                if (pojo.result) {
                                    BrandModelList = pojo.data!!.model
                                    RegionModelList = pojo.data!!.region!!
                                    CategoryModelList = pojo.data!!.category!!
                                    yearList = pojo.data!!.year


                                    // Runs only for the saved profile. After the user picks a
                                    // brand, serviceJson is null and these labels are left as they
                                    // are.
                                    if (serviceJson != null) {
                                        modelString=serviceJson?.optString("model")!!

                        // Each lookup does a linear scan and stops at the first id match. If no
                        // row matches, the label stays unchanged and the id string keeps the saved
                        // value, except for region, where regionString is set only when a match is
                        // found.
                        for (i in 0..BrandModelList.size-1) {
                            utils.print("UpdatePersonal", BrandModelList[i].id)
                                if (modelString==BrandModelList[i].id) {
                                    tv_model_name!!.text = BrandModelList[i].modelname
                                    modelString=BrandModelList[i].id
                                    break
                                }
                            }
                                        yearString=serviceJson?.optString("model_year")!!

                        // Years are compared as strings. For example, a saved "2018" matches the
                        // yearList entry "2018", and that entry becomes both the label and
                        // yearString.
                        for (i in 0..yearList.size-1) {
                                if (yearString==yearList[i]) {
                                    tv_year!!.text = yearList[i]
                                    yearString=yearList!!.get(i)
                                    break
                                }
                            }

                                        // Region is read into regionD first, so regionString is
                                        // set only when the saved id exists in the new list.
                                        regionD=serviceJson?.optString("region")!!

                        for (i in 0..RegionModelList.size-1) {
                                if (regionD==RegionModelList[i].id) {
                                    regionString=RegionModelList[i].id
                                    tv_region_name!!.text = RegionModelList[i].region
                                    break
                                }
                            }

                                        categoryString=serviceJson?.optString("category")!!

                        for (i in 0..CategoryModelList.size-1) {
                            if (categoryString==CategoryModelList[i].id) {
                                    categoryString=CategoryModelList[i].id
                                    tv_category!!.text = CategoryModelList[i].category
                                    break
                                }
                            }
                                    }

                                } else {
                                    // An expired session hides progress, clears the stored
                                    // verification token, and restarts at the splash screen, as in
                                    // getBrandsAPI.
                                    if (pojo.message == "Your session expired.") {
                                        hideProgress()
                                        PreferenceHandler.writeString(
                                            this@UpdateVehicleInfoActivity,
                                            PreferenceHandler.VERIFICATION_TOKEN,
                                            ""
                                        )
                                        startActivity(
                                            Intent(this@UpdateVehicleInfoActivity,
                                                SplashActivity::class.java)
                                        )
                                        finishAffinity()
                                    } else {
                                        CommonUtils.showToastMessageShort(
                                            this@UpdateVehicleInfoActivity,
                                            pojo.message
                                        )
                                    }
                                }
                            },
                            { throwable: Throwable ->
                                hideProgress()
                                CommonUtils.showErrorDialog(
                                    this@UpdateVehicleInfoActivity,
                                    ErrorHandler.getMessage(
                                        throwable,
                                        this@UpdateVehicleInfoActivity
                                    ),
                                    resources.getString(R.string.err_hint_alert)
                                )
                                throwable.printStackTrace()
                            }
                        ))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // vehicle info api
    @SuppressLint("CheckResult")
    private fun vehicleInfoAPI() {
        // Builds and sends the multipart update. It is reached only after the passcode check in
        // openPassCodeDialog. The text fields are read from the form and the id strings, and the
        // photos from the files picked in this session.
        try {
            // If the activity flag is not set, nothing is sent and no progress is shown.
            if (isActivityVisible) {
                showProgress()
                // A photo part stays null when no new file was picked in this session, so only
                // photos chosen on this screen are uploaded.
                var fitnessBody: MultipartBody.Part? = null
                var insuranceBody: MultipartBody.Part? = null
                var vehiclePicBody: MultipartBody.Part? = null
                selectedFileFitness?.let {
                    val fitness = RequestBody.create(MediaType.parse("*/*"), it)
                    // Each photo is sent under its own form field with the filename ".jpg",
                    // whatever the picked file's real name is.
                    fitnessBody =
                        MultipartBody.Part.createFormData("fitness_certificate_pic", ".jpg", fitness)
                }
                selectedFileInsurance?.let {
                    val insurance = RequestBody.create(MediaType.parse("*/*"), it)
                    insuranceBody =
                        MultipartBody.Part.createFormData("insurance_pic", ".jpg", insurance)
                }
                vehiclePicFile?.let {
                    val vehiclePic = RequestBody.create(MediaType.parse("*/*"), it)
                    vehiclePicBody =
                        MultipartBody.Part.createFormData("vehicle_pic", ".jpg", vehiclePic)
                }
                // `trim { it <= ' ' }` strips spaces and control characters from both ends before
                // the text is sent.
                val vehicle_number = RequestBody.create(
                    MediaType.parse("text/plain"),
                    edt_digits.text.toString().trim { it <= ' ' })
                val tax_token_number = RequestBody.create(
                    MediaType.parse("text/plain"),
                    edt_tax_number.text.toString().trim { it <= ' ' })
                // The ids go as plain text parts. An empty string is sent when no model, region or
                // category was loaded or picked.
                val modalid = RequestBody.create(
                    MediaType.parse("text/plain"),modelString)

                val vehicle_register_region = RequestBody.create(
                    MediaType.parse("text/plain"),regionString)
                val vehicle_register_category = RequestBody.create(
                    MediaType.parse("text/plain"),categoryString)

                val vehicle_brands = RequestBody.create(
                    MediaType.parse("text/plain"),
                    brandString
                )
                val vehicle_years = RequestBody.create(
                    MediaType.parse("text/plain"),
                    yearString
                )
                // Sends the passcode stored on the device; openPassCodeDialog has already checked
                // that the typed code matches it.
                val codePass = RequestBody.create(
                    MediaType.parse("text/plain"),
                    SharedHelper.getKey(mActivity, "passcode")
                )


                // The map keys become the multipart field names; the eight required fields are
                // always present.
                val details =  HashMap<String, RequestBody>()
                details["brand"] = vehicle_brands
                details["model"] = modalid
                details["model_year"] = vehicle_years
                details["region"] = vehicle_register_region
                details["category"] = vehicle_register_category
                details["vehicle_number"] = vehicle_number
                details["tax_token_number"] = tax_token_number

                details["passcode"] = codePass
                // The fitness and insurance numbers are added only when they are non-blank, so a
                // blank field adds no part for that key.
                if (edt_fitness_name.text.toString().trim().isNotEmpty()) {
                    val fitness_number = RequestBody.create(
                        MediaType.parse("text/plain"),
                        edt_fitness_name.text.toString().trim { it <= ' ' })
                    details["fitness_number"] = fitness_number
                }

                if (edt_insurance.text.toString().trim().isNotEmpty()) {
                    val insurance_number = RequestBody.create(
                        MediaType.parse("text/plain"),
                        edt_insurance.text.toString().trim { it <= ' ' })
                    details["insurance_number"] = insurance_number
                }
                // The three optional photo parts and the text map go to the repository in this
                // order, and the response is handled on the main thread.
                compositeDrawable.add(repository.vehicleUpdate(
                    fitnessBody, insuranceBody,vehiclePicBody,
                    details
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { pojo: ResponsePojo ->
                            hideProgress()
                            // The server message is shown for success and failure alike.
                            CommonUtils.showToastMessageShort(
                                this@UpdateVehicleInfoActivity,
                                pojo.message
                            )
                            // The screen closes only on a successful result. On failure, the form
                            // and picked files stay for another try.
                            if (pojo.result) {
                                finish()
                            }
                        },
                        { throwable: Throwable ->
                            hideProgress()
                            CommonUtils.showErrorDialog(
                                mActivity!!,
                                ErrorHandler.getMessage(
                                    throwable,
                                    mActivity!!
                                ),
                                resources.getString(R.string.hint_alert)
                            )
                            throwable.printStackTrace()
                        }))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
