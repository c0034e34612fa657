/*
 * Location permission screen shown before phone sign-in. onLayoutCreated builds a PermissionHelper
 * with this activity as its callback and wires the buttons to it. The current-location button asks
 * for the version-dependent set and the no-thanks button for foreground location only. The helper
 * reports back through granted, notGranted or onRationaleShouldBeShown: a grant opens
 * SignInPhoneActivity, and anything else shows an attention alert.
 */
package com.garriza.app.ui.activityUi.permission

import android.Manifest
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.PermissionHelper
import com.garriza.drivilldriver.Utilities.Utils
import com.garriza.drivilldriver.ui.activity.SigninUI.SignInPhoneActivity
import kotlinx.android.synthetic.main.activity_app_permission.*

class AppPermission : BaseActivity(),PermissionHelper.PermissionCallBack {

    // From Android 10 (Q) background location is a separate permission; from Android 11 it is
    // refused when asked with foreground location, so the current-location button asks for it on
    // Android 10 alone.
    private val permission = if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }else{
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }
    // Both branches hold the same coarse and fine pair, so on every version this set never
    // includes background location.
    private val permissionWithoutBackgroundLocation = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }else{
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }
    // Set in onLayoutCreated, and the click listeners read it, so it is ready before any button
    // can be pressed.
    private lateinit var permissionHelper: PermissionHelper
    override fun onLayoutCreated() {

        permissionHelper = PermissionHelper(getMActivity(), this)
        // The OR keeps the view's existing paint flags and only adds the underline.
        tvSelectManually.paintFlags = tvSelectManually.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        btnCurrentLoc.setOnClickListener {
            permissionHelper.getPermission(permission)
        }
        btn_no_thanks_location.setOnClickListener {
            permissionHelper.getPermission(permissionWithoutBackgroundLocation)
        }



        // This text opens an alert about enabling permissions and requests nothing itself.
        tvSelectManually.setOnClickListener {
            Utils.showAttentionAlert(getMActivity()!!,getString(R.string.enable_app_permissions))
        }

        iv_back.setOnClickListener {
            finish()
        }

    }

    // This activity is not finished, so pressing back on the sign-in screen returns here.
    override fun granted() {
        startActivity(Intent(getMActivity(),SignInPhoneActivity::class.java))
    }

    // A refusal says why the permissions are needed; the buttons ask again.
    override fun notGranted() {
        onRationaleShouldBeShown()
    }

    override fun onRationaleShouldBeShown() {
        Utils.showAttentionAlert(getMActivity()!!,getString(R.string.allow_both_permission))
    }

    override fun getLayoutId(): Int = R.layout.activity_app_permission
}
