/*
 * Collects a driver's vehicle details during signup and sends them to the server as one multipart
 * request. Brand, model, year, region and category are chosen from a translucent list dialog.
 * Picking a brand fetches that brand's model, region, category and year lists, and opening any
 * list clears the choices that come after it. Document and vehicle photos go through a permission
 * request and then the file picker, and the returned path is shown with Glide and kept as a File
 * in the slot named by imageCheck. On submit the fields are checked in a fixed order, with the
 * fitness fields skipped for a BIKE vehicle type, and a 200 reply stores the driver profile in
 * SharedHelper before a popup leads to MainActivity.
 */
package com.garriza.drivilldriver.ui.activity.signupUI

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Utilities.CommonUtils
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.Utilities.PermissionHelper
import com.garriza.drivilldriver.Utilities.PreferenceHandler
import com.garriza.drivilldriver.Utilities.Utils
import com.garriza.drivilldriver.activity.MainActivity
import com.garriza.drivilldriver.dialog.IonCompressListners
import com.garriza.drivilldriver.model.DataArrayPojo
import com.garriza.drivilldriver.ui.activity.SplashActivity
import com.garriza.drivilldriver.ui.activity.permission.ConnectionHelperUtil
import com.garriza.drivilldriver.ui.adapter.BrandsListAdapter
import com.garriza.kindredapp.app.ClickListener

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_vehicle_info.*
import kotlinx.android.synthetic.main.popup_app_launch_mode.view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Acts as the click handler for the form, as the permission callback that opens the picker, and as
 * the IonCompressListners receiver whose onExecuteResult fills a photo slot the same way
 * uploadImages does; onClick dispatches on view id.
 */
class VehicleInfoActivity : BaseActivity(), View.OnClickListener, IonCompressListners, PermissionHelper.PermissionCallBack {
    override fun getLayoutId() = R.layout.activity_vehicle_info
    /**
     * The list dialog currently open. The item listener cancels it after a pick, and each opening
     * replaces it with a new instance.
     */
    var getListsDialog: Dialog? = null
    /**
     * Gate for the three API methods: none of them starts a request unless this is true. It is set
     * in onLayoutCreated.
     */
    var isActivityVisible: Boolean = false
    /**
     * Connection state sampled once in init. checkValidation reads this stored value rather than
     * checking again, so submit uses the state from launch.
     */
    var isInternet = false
    private lateinit var permissionHelper: PermissionHelper
    /**
     * Uris returned by the picker for the last pick; only the first entry is turned into a file
     * path.
     */
    var photoPaths: ArrayList<Uri>? = null
    /**
     * Chosen photo files, one per slot. checkValidation requires the fitness and insurance files
     * unless the type is BIKE, and requires vehiclePicFile for every type; vehicleInfoAPI sends
     * each non-null file as a multipart part.
     */
    private var selectedFileFitness: File? = null
    private var selectedFileInsurance: File? = null
    private var vehiclePicFile: File? = null
    /**
     * Names which list the dialog shows and therefore which list vClickListener indexes into:
     * "all_brands", "model", "year", "region" or "category".
     */
    var listType = ""
    /**
     * Lists backing the dialog. allBrandsList is filled by getBrandsAPI; brandModelList,
     * regionModelList and categoryModelList are replaced by getBrandModelAPI on each brand choice.
     */
    var allBrandsList: ArrayList<DataArrayPojo> = arrayListOf()
    var brandModelList: ArrayList<DataArrayPojo> = arrayListOf()
    var yearModelList: ArrayList<DataArrayPojo> = arrayListOf()
    var regionModelList: ArrayList<DataArrayPojo> = arrayListOf()
    var categoryModelList: ArrayList<DataArrayPojo> = arrayListOf()
    /**
     * Selects the photo slot that the next picked image fills: "fitness", "insurance", or any
     * other value for the vehicle picture.
     */
    var imageCheck: String = ""
    /**
     * Ids of the chosen items, except the year, which holds the year text itself. An empty string
     * means not chosen, which checkValidation rejects, and these values are sent as text parts.
     */
    var brandString = ""
    var modelString = ""
    var regionString = ""
    var categoryString = ""
    var yearString = ""
    var vehicleId = ""
    /**
     * Year values from the brand details reply; taps in the year dialog index into this list.
     */
    var yearList: ArrayList<String> = arrayListOf()
    /**
     * Vehicle type read from SharedHelper in init. The value "BIKE" hides the fitness views and
     * drops the fitness checks and the fitness number and image.
     */
    var vehicleType = ""

    /**
     * Requested together before a photo pick from the photo buttons: camera, plus read and write
     * access to external storage.
     */
    private val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Permission granted: open the picker. imageCheck was already set by onClick, so the result
     * lands in the right slot.
     */
    override fun granted() {
        onPickPhoto()
    }

    /**
     * Not granted: asks again for the same set of permissions.
     */
    override fun notGranted() {
        permissionHelper.getPermission(permission)
    }

    /**
     * Explains why the permissions are needed when the helper reports that a rationale should be
     * shown.
     */
    override fun onRationaleShouldBeShown() {
        Utils.showAttentionAlert(mActivity!!, getString(R.string.allow_both_permission))
    }

    /**
     * Handles a tap in the list dialog. It closes the dialog first, then uses position as an index
     * into the list that listType names, storing the id and showing its label; an index out of
     * range is caught and only printed.
     */
    private val vClickListener = object : ClickListener {
        override fun onItemClicked(position: Int) {
            try {
                getListsDialog?.cancel()
                when (listType) {
                    "all_brands" -> {
                        // Choosing a brand starts the fetch of that brand's models, regions,
                        // categories and years, so the other lists stay as they were until the
                        // reply arrives.
                        brandString = allBrandsList[position].id
                        getBrandModelAPI(brandString)
                        tv_brand_name.text = allBrandsList[position].name
                    }
                    "model" -> {
                        modelString = brandModelList[position].id
                        tv_model_name.text = brandModelList[position].modelname
                    }
                    "year" -> {
                        // Years are plain strings, so the same text is both the stored value and
                        // the label.
                        yearString = yearList[position]
                        tv_year.text = yearList[position]
                    }
                    "region" -> {
                        regionString = regionModelList[position].id
                        tv_region_name.text = regionModelList[position].region
                    }
                    "category" -> {
                        categoryString = categoryModelList[position].id
                        tv_category.text = categoryModelList[position].category
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCheckChangedListener(position: Int, isCheck: Boolean) {}
        override fun onLongItemClicked(position: Int, view: View) {}
    }

    /**
     * Runs once the layout exists. The PermissionHelper is built before anything can request
     * permissions, and the visibility flag is raised before init so that getBrandsAPI is allowed
     * to run; the back arrow just finishes.
     */
    override fun onLayoutCreated() {
        permissionHelper = PermissionHelper(mActivity, this)
        isActivityVisible = true
        init()
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun init() {
        // Samples connectivity once; the result also decides whether submit may call the server.
        isInternet = ConnectionHelperUtil.isConnected(mActivity!!)
        vehicleType = SharedHelper.getKey(this, "vehicle_type")
        // Example: vehicle_type "BIKE" hides the fitness image and number rows; any other value,
        // including an empty one, shows them.
        if(vehicleType == "BIKE"){
            rl_fitness_img.visibility = View.GONE
            ll_fitness_number.visibility = View.GONE
        }
        else{
            rl_fitness_img.visibility = View.VISIBLE
            ll_fitness_number.visibility = View.VISIBLE
        }
        // Without a connection the brand list is not loaded and only a toast is shown, so the
        // brand dialog opens with no items.
        if (isInternet) {
            getBrandsAPI()
        } else CommonUtils.showToastMessageShort(this, getString(R.string.something_went_wrong_net))
    }

    /**
     * Opens the photo picker with camera capture enabled; the result returns through
     * onActivityResult under FilePickerConst.REQUEST_CODE_PHOTO.
     */
    fun onPickPhoto() {
        FilePickerBuilder.getInstance()
            .setMaxCount(5)
            .enableCameraSupport(true)
            .setActivityTheme(R.style.LibAppTheme)
            .setMaxCount(1)
            .pickPhoto(this)
    }


    /**
     * Handles the picker result: only a photo request with RESULT_OK and non-null data goes on.
     * The selected Uris are copied into photoPaths, and the first one is resolved to a file path
     * for uploadImages.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
                photoPaths = ArrayList()
                photoPaths!!.addAll(data.getParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA))
                // A photo whose path cannot be resolved is not taken.
                uploadImages(ContentUriUtils.getFilePath(this, photoPaths!![0]) ?: return)
            }
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Shows the picked photo and keeps it as a File in the slot chosen by imageCheck. For the
     * fitness and insurance slots the camera placeholder is hidden and the image view shown; the
     * vehicle slot just replaces the image. Glide loads the bitmap asynchronously, so the preview
     * may appear after the File is already stored.
     */
    private fun uploadImages(selectedPhoto: String?) {
        when (imageCheck) {
            "fitness" -> {
                img_fitness.visibility = View.VISIBLE
                ivCamFitessPic.visibility = View.GONE
                Glide.with(this)
                    .asBitmap()
                    .load(selectedPhoto)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            img_fitness.setImageBitmap(resource)
                        }
                    })
                // This File is what checkValidation tests and vehicleInfoAPI uploads; the preview
                // alone does not count as a chosen photo.
                selectedFileFitness = File(selectedPhoto)
            }
            "insurance" -> {
                img_insurance.visibility = View.VISIBLE
                ivCamInsurPic.visibility = View.GONE
                Glide.with(this)
                    .asBitmap()
                    .load(selectedPhoto)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            img_insurance.setImageBitmap(resource)
                        }
                    })
                selectedFileInsurance = File(selectedPhoto)
            }
            else -> {
                // Any imageCheck other than "fitness" or "insurance" lands here, including the
                // empty value set by the vehicle picture button.
                vehiclePicFile = File(selectedPhoto)
                Glide.with(this)
                    .asBitmap()
                    .load(selectedPhoto)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            ivVehiclePic.setImageBitmap(resource)
                        }
                    })
            }
        }
    }

    /**
     * Callback from IonCompressListners with a photo path. It fills the slot named by imageCheck
     * exactly as uploadImages does, so a change to one should be mirrored in the other.
     */
    override fun onExecuteResult(selectedPhoto: String?) {
        when (imageCheck) {
            "fitness" -> {
                img_fitness.visibility = View.VISIBLE
                ivCamFitessPic.visibility = View.GONE
                Glide.with(this)
                    .asBitmap()
                    .load(selectedPhoto)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            img_fitness.setImageBitmap(resource)
                        }
                    })
                selectedFileFitness = File(selectedPhoto)
            }
            "insurance" -> {
                img_insurance.visibility = View.VISIBLE
                ivCamInsurPic.visibility = View.GONE
                Glide.with(this)
                    .asBitmap()
                    .load(selectedPhoto)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            img_insurance.setImageBitmap(resource)
                        }
                    })
                selectedFileInsurance = File(selectedPhoto)
            }
            else -> {
                vehiclePicFile = File(selectedPhoto)
                Glide.with(this)
                    .asBitmap()
                    .load(selectedPhoto)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            ivVehiclePic.setImageBitmap(resource)
                        }
                    })
            }
        }
    }

    /**
     * Routes taps by view id. Photo buttons set imageCheck before asking for permissions, because
     * the picked image is placed by that value when the result returns. List fields set listType
     * before opening the dialog, because the item listener reads it.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBtnVehPic -> {
                // an empty imageCheck selects the vehicle picture
                imageCheck = ""
                permissionHelper.getPermission(permission)
            }
            R.id.rl_fitness_img -> {
                imageCheck = "fitness"
                permissionHelper.getPermission(permission)
            }
            R.id.rl_insurance_img -> {
                imageCheck = "insurance"
                permissionHelper.getPermission(permission)
            }
            R.id.tv_year -> {
                listType = "year"
                getAddListsDialog("year")
            }
            R.id.tv_region_name -> {
                listType = "region"
                getAddListsDialog("region")
            }
            R.id.tv_category -> {
                listType = "category"
                getAddListsDialog("category")
            }
            R.id.tv_model_name -> {
                listType = "model"
                getAddListsDialog("model")
            }
            R.id.tv_brand_name -> {
                listType = "all_brands"
                getAddListsDialog("all_brands")
            }
            // Upload runs the checks first; the request is sent only when every check passes.
            R.id.btnUpload -> checkValidation()
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a snackbar; some also move
     * focus to a field. Example: a BIKE with brand, model, year, region, category, vehicle number,
     * tax number and vehicle picture set skips the four fitness and insurance checks and reaches
     * the request.
     */
    private fun checkValidation() {
        when {
            brandString == "" -> showSnackBar("Please select brand", llRetrieveParent)
            modelString == "" -> showSnackBar("Please select model", llRetrieveParent)
            yearString == "" -> showSnackBar("Please select year", llRetrieveParent)
            regionString == "" -> showSnackBar("Please select region", llRetrieveParent)
            categoryString == "" -> showSnackBar("Please select category", llRetrieveParent)
            // trim with it <= ' ' strips spaces and control characters, so a field holding only
            // whitespace counts as empty.
            edt_digits.text.toString().trim { it <= ' ' }.isEmpty() -> {
                showSnackBar(getString(R.string.err_vehicle_number), llRetrieveParent)
                edt_digits.requestFocus()
            }
            edt_tax_number.text.toString().trim { it <= ' ' }.isEmpty() -> {
                showSnackBar(getString(R.string.err_tax_token), llRetrieveParent)
                edt_tax_number.requestFocus()
            }
            vehicleType != "BIKE" && edt_fitness_name.text.toString().trim { it <= ' ' }.isEmpty() -> {
                showSnackBar(getString(R.string.err_fitness_number), llRetrieveParent)
                edt_fitness_name.requestFocus()
            }
            vehicleType != "BIKE" && edt_insurance.text.toString().trim { it <= ' ' }.isEmpty() -> {
                showSnackBar(getString(R.string.err_insurance_number), llRetrieveParent)
                edt_insurance.requestFocus()
            }
            // Image checks follow the text checks, so a missing number is reported before a
            // missing photo.
            vehicleType != "BIKE" && selectedFileFitness == null -> {
                showSnackBar(getString(R.string.err_fitness_number_img), llRetrieveParent)
                edt_insurance.requestFocus()
            }
             vehicleType != "BIKE" && selectedFileInsurance == null -> {
                showSnackBar(getString(R.string.err_insurance_number_img), llRetrieveParent)
                edt_insurance.requestFocus()
            }
            vehiclePicFile == null -> showSnackBar("Please set your vehicle pic", llRetrieveParent)
            else -> if (isInternet) {
                vehicleInfoAPI()
            } else CommonUtils.showToastMessageShort(mActivity!!, getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * Builds a new full-screen translucent dialog for the given list type and fills its
     * RecyclerView with a BrandsListAdapter over the matching list. Opening a list also clears
     * every choice after it in the order brand, model, year, region, category, since those lists
     * depend on the earlier picks. Example: opening the model list clears year, region and
     * category but keeps the brand.
     */
    private fun getAddListsDialog(list_type: String) {
        try {
            // Any touch that reaches the dialog itself, rather than being consumed by the list,
            // dismisses it.
            getListsDialog = object : Dialog(this, android.R.style.Theme_Translucent) {
                override fun onTouchEvent(event: MotionEvent): Boolean {
                    this.dismiss()
                    return true
                }
            }
            getListsDialog?.setCanceledOnTouchOutside(true)
            getListsDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            getListsDialog?.setCancelable(true)
            getListsDialog?.setContentView(R.layout.dialog_add_lists)
            // The dialog is shown before its RecyclerView is looked up and given an adapter.
            getListsDialog?.show()
            val recycler_vehicle_lists = getListsDialog!!.findViewById<View>(R.id.recycler_vehicle_lists) as RecyclerView
            recycler_vehicle_lists.layoutManager = LinearLayoutManager(this)
            if (list_type == "all_brands") {
                // yearList goes to every adapter, together with the list type string as the last
                // argument.
                recycler_vehicle_lists.adapter = BrandsListAdapter(allBrandsList,yearList,this,vClickListener, "all_brands")
                tv_model_name.text = ""
                tv_year.text = ""
                tv_region_name.text = ""
                tv_category.text = ""
                modelString = ""
                yearString = ""
                regionString = ""
                categoryString = ""
            } else if (list_type == "model") {
                recycler_vehicle_lists.adapter = BrandsListAdapter(brandModelList,yearList,this,vClickListener,"model")
                tv_year.text = ""
                tv_region_name.text = ""
                tv_category.text = ""
                yearString = ""
                regionString = ""
                categoryString = ""
            } else if (list_type == "year") {
                // The year dialog receives both yearModelList and yearList, while vClickListener
                // reads the chosen year from yearList.
                recycler_vehicle_lists.adapter = BrandsListAdapter(yearModelList,yearList,this,vClickListener,"year")
                tv_region_name.text = ""
                tv_category.text = ""
                regionString = ""
                categoryString = ""
            } else if (list_type == "region") {
                recycler_vehicle_lists.adapter = BrandsListAdapter(regionModelList,yearList,this,vClickListener,"region")
                tv_category.text = ""
                categoryString = ""
            } else {
                recycler_vehicle_lists.adapter = BrandsListAdapter(categoryModelList,yearList,this,vClickListener,"category")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads all brands for the user id stored in SharedHelper. The request runs on the io
     * scheduler, the result is handled on the main thread, and the subscription is kept through
     * getCompositeDrawable().
     */
    private fun getBrandsAPI() {
        try {
            if (isActivityVisible) {
                showProgress()
                // The request is made only when SharedHelper returns a non-null access_token.
                if (SharedHelper.getKey(mActivity, "access_token") != null)
                    getCompositeDrawable().add(getRepository().getBrands(SharedHelper.getKey(mActivity, "user_id"))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer {
                            hideProgress()
                            // A successful reply replaces the brand list. A reply whose message is
                            // exactly "Your session expired." clears the verification token,
                            // starts SplashActivity and calls finishAffinity. Any other failure
                            // message is shown as a toast.
                            if (it.result) allBrandsList = it.data
                            else if (it.message == "Your session expired.") {
                                PreferenceHandler.writeString(this, PreferenceHandler.VERIFICATION_TOKEN, "")
                                startActivity(Intent(this, SplashActivity::class.java))
                                finishAffinity()
                            } else CommonUtils.showToastMessageShort(this, it.message)
                        }, Consumer {
                            // Transport or parsing errors are turned into a message by
                            // ErrorHandler and shown in a dialog.
                            hideProgress()
                            CommonUtils.showErrorDialog(this, ErrorHandler.getMessage(it, this), resources.getString(R.string.err_hint_alert))
                            it.printStackTrace()
                        }))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Fetches details for one brand id, sent under the key brand_id. On success the reply's model,
     * region, category and year lists all replace the current ones, so later dialogs show this
     * brand's options.
     */
    private fun getBrandModelAPI(brandid: String) {
        try {
            if (isActivityVisible) {
                showProgress()
                val map = HashMap<String, Any>()
                map["brand_id"] = brandid
                getCompositeDrawable().add(getRepository().brandDetails(map)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer {
                        hideProgress()
                        if (it.result) {
                            brandModelList = it.data!!.model
                            regionModelList = it.data!!.region
                            categoryModelList = it.data!!.category
                            yearList = it.data!!.year
                        } else if (it.message == "Your session expired.") {
                            PreferenceHandler.writeString(this, PreferenceHandler.VERIFICATION_TOKEN, "")
                            startActivity(Intent(this, SplashActivity::class.java))
                            finishAffinity()
                        } else CommonUtils.showToastMessageShort(this, it.message)
                    }, Consumer {
                        hideProgress()
                        CommonUtils.showErrorDialog(this, ErrorHandler.getMessage(it, this), resources.getString(R.string.err_hint_alert))
                        it.printStackTrace()
                    }))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun vehicleInfoAPI() {
        try {
            if (isActivityVisible) {
                showProgress()
                var fitnessPartPic: MultipartBody.Part? = null
                var insurancePartPic: MultipartBody.Part? = null
                var vehiclePicPartPic: MultipartBody.Part? = null
                // The fitness image is attached only for non-BIKE types; the insurance and vehicle
                // images are attached whenever a file is set.
                if (vehicleType != "BIKE" && selectedFileFitness != null) {
                    fitnessPartPic = MultipartBody.Part.createFormData("fitness_certificate_pic", ".jpg", RequestBody.create(MediaType.parse("*/*"), selectedFileFitness!!))
                }
                if (selectedFileInsurance != null) {
                    insurancePartPic = MultipartBody.Part.createFormData("insurance_pic", ".jpg", RequestBody.create(MediaType.parse("*/*"), selectedFileInsurance!!))
                }
                if (vehiclePicFile != null) {
                    vehiclePicPartPic = MultipartBody.Part.createFormData("vehicle_pic", ".jpg", RequestBody.create(MediaType.parse("*/*"), vehiclePicFile!!))
                }

                val vehicle_number = RequestBody.create(MediaType.parse("text/plain"), edt_digits.text.toString().trim())
                val tax_token = RequestBody.create(MediaType.parse("text/plain"), edt_tax_number.text.toString().trim())
                val fitness_name = RequestBody.create(MediaType.parse("text/plain"), edt_fitness_name.text.toString().trim())
                val insurance = RequestBody.create(MediaType.parse("text/plain"), edt_insurance.text.toString().trim())
                val modelPart = RequestBody.create(MediaType.parse("text/plain"), modelString)
                val regionPart = RequestBody.create(MediaType.parse("text/plain"), regionString)
                val categoryPart = RequestBody.create(MediaType.parse("text/plain"), categoryString)
                val brandPart = RequestBody.create(MediaType.parse("text/plain"), brandString)
                val yearPart = RequestBody.create(MediaType.parse("text/plain"), yearString)

                val map = HashMap<String, RequestBody>()
                map["brand"] = brandPart
                map["model"] = modelPart
                map["model_year"] = yearPart
                map["region"] = regionPart
                map["category"] = categoryPart
                map["vehicle_number"] = vehicle_number
                map["tax_token_number"] = tax_token
                // This if covers only the next statement: fitness_number is left out for BIKE,
                // while insurance_number is added for every type.
                if(vehicleType != "BIKE")
                map["fitness_number"] = fitness_name
                map["insurance_number"] = insurance
                // Image parts that stayed null are passed to the repository call as null.
                getCompositeDrawable().add(getRepository().vehicle(fitnessPartPic, insurancePartPic, vehiclePicPartPic, map)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer {
                        hideProgress()
                        Log.d("VEHICLE INFO", "" + it.code)
                        // The profile is stored only when code is 200. Any other code leaves
                        // stored values untouched and shows the server's message instead of the popup.
                        if (it.code == 200) {
                            CommonUtils.showToastMessageShort(this, "Your account verification is in process. Once admin approved then you can accept the ride.")
                            SharedHelper.putKey(mActivity, "loggedIn", getString(R.string.True))
                            // These keys replace the stored session with the user id, tokens,
                            // profile fields and rates from the reply; numeric fields are stored
                            // as strings by prefixing "".
                            SharedHelper.putKey(mActivity, "user_id", "" + it.data!!.id)
                            SharedHelper.putKey(mActivity, "mobile_no", it.data!!.mobile)
                            SharedHelper.putKey(mActivity, "device_token", it.data!!.device_token)
                            SharedHelper.putKey(mActivity, "access_token", it.data!!.access_token)
                            SharedHelper.putKey(mActivity, "first_name", it.data!!.first_name)
                            SharedHelper.putKey(mActivity, "last_name", it.data!!.last_name)
                            SharedHelper.putKey(mActivity, "email", it.data!!.email)
                            SharedHelper.putKey(mActivity, "avatar", it.data!!.avatar)
                            SharedHelper.putKey(mActivity, "gender", "" + it.data!!.gender)
                            SharedHelper.putKey(mActivity, "bkash", it.data!!.bkash)
                            SharedHelper.putKey(mActivity, "passcode", it.data!!.passcode)
                            SharedHelper.putKey(mActivity, "rating", "" + it.data!!.rating)
                            SharedHelper.putKey(mActivity, "islogin", "1")
                            SharedHelper.putKey(mActivity, "date_of_birth", it.data!!.date_of_birth)
                            SharedHelper.putKey(mActivity, "name", it.data!!.name)
                            SharedHelper.putKey(mActivity, "provider_code", it.data!!.provider_code)
                            SharedHelper.putKey(mActivity, "completion_rate", it.data!!.completion_rate)
                            SharedHelper.putKey(mActivity, "acceptance_rate", it.data!!.acceptance_rate)
                            SharedHelper.putKey(mActivity, "total_hours", it.data!!.total_hours)
                            SharedHelper.putKey(mActivity, "alert_notification", "" + it.data!!.alert_notification)
                            // Fixed defaults for the new session rather than values from the
                            // reply.
                            SharedHelper.putBoolKey(mActivity, "is_dark_theme", false)
                            SharedHelper.putKey(mActivity, "is_loc_settings_on", "1")
                            SharedHelper.putKey(mActivity, "driver_service_type", "" + it.data!!.service_id)
                            // The popup shows the reply's message, and leaving this screen waits
                            // for its OK button.
                            showNotificationPopUp(it.data!!.message)
                        } else CommonUtils.showToastMessageShort(this, it.message)
                    }, Consumer {
                        // A failed request shows its error and stays here, so the user can send again.
                        hideProgress()
                        CommonUtils.showErrorDialog(mActivity!!, ErrorHandler.getMessage(it, this), resources.getString(R.string.err_hint_alert))
                        it.printStackTrace()
                    }))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Shows a non-cancelable thank-you dialog with msg. The OK listener is attached in onShow,
     * once the button exists, and replaces the default handler: it dismisses the dialog, sets
     * is_new_registered, starts MainActivity in a cleared new task and finishes this activity.
     */
    fun showNotificationPopUp(msg : String) {
        try {
            val inflater = mActivity!!.layoutInflater
            val dialogLayout = inflater.inflate(R.layout.popup_app_launch_mode, null)
            val builder = AlertDialog.Builder(mActivity!!).create()
            builder.setTitle(getString(R.string.thanks_msg))
            builder.setCancelable(false)
            builder.setMessage(msg)
            // The inflated layout's tvLaunchMsg is hidden; the text comes from setMessage instead.
            dialogLayout.tvLaunchMsg.visibility = View.GONE
            // A null listener still creates the positive button, which onShow then wires up.
            builder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", null as DialogInterface.OnClickListener?)
            builder.setOnShowListener(object : DialogInterface.OnShowListener {
                override fun onShow(dialogInterface: DialogInterface?) {
                    val button = (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                    button.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            builder.dismiss()
                            SharedHelper.putBoolKey(mActivity, "is_new_registered", true)
                            val intent = Intent(mActivity, MainActivity::class.java)
                            // Clearing the task removes the signup screens, so going back from
                            // MainActivity does not return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            finish()
                        }
                    })
                }
            })
            builder.setView(dialogLayout)
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
