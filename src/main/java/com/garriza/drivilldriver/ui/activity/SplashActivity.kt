/*
 * Shows a full-screen splash with two background images scrolling sideways in a loop, then decides
 * which screen the app opens next. onCreate stops any notification sound that is still playing,
 * hides the system bars, tints the status bar, reads any dynamic link in the launching intent and
 * calls iniData, which starts the shared animator and checks the stored login flag. For a
 * logged-in driver it requests the profile and the running ride, and the profile reply either
 * opens MainActivity or clears stored data and returns to phone sign-in. Otherwise it fetches the
 * welcome slides and passes them to WelcomeScreen. Every path that leaves this screen cancels the
 * animator first, and onDestroy cancels it again.
 */
package com.garriza.drivilldriver.ui.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.garriza.drivilldriver.FCM.MyFirebaseMessagingService
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.ErrorHandler
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.activity.MainActivity
import com.garriza.drivilldriver.base.BaseBindActivity
import com.garriza.drivilldriver.model.CancelReasonsPojo
import com.garriza.drivilldriver.model.WelcomeScreenResponse
import com.garriza.drivilldriver.ui.activity.SigninUI.SignInPhoneActivity
import com.garriza.drivilldriver.ui.activity.permission.ConnectionHelperUtil
import com.garriza.drivilldriver.ui.activity.welcomeUI.WelcomeScreen

import java.io.Serializable

import org.json.JSONObject

class SplashActivity : BaseBindActivity(){

    private var SPLASH_TIME_OUT: Long = 2000

    private var mContext:Context?=null
    private var mActivity:AppCompatActivity?=null

    private var background_one: ImageView?=null
    private var background_two: ImageView?=null
    private var background_three: ImageView?=null

    /**
     * Set once in iniData and read by getProfile and activeRidesCheck, so those two must only be
     * called after that check.
     */
    var isInternet:Boolean=false
    private var isActivityVisible:Boolean=false
    /**
     * Length of one scroll cycle in milliseconds: with the infinite repeat, the backgrounds move
     * one full view width every second.
     */
    private val SPEED_TIME_OUT: Long = 1000

    /**
     * Filled from the response's data array and sent to WelcomeScreen as a Serializable extra; it
     * is never cleared, so each successful response adds to the entries already in it.
     */
    private var welcomeScreenDataList = ArrayList<WelcomeScreenResponse>()
    /**
     * Runs from 1.0 down to 0.0. The scroll animation and every navigation path share this one
     * instance.
     */
    val animator = ValueAnimator.ofFloat(1.0f, 0.0f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**Stop the notification sound if it is still playing*/
        if(MyFirebaseMessagingService.mp !=null){
            MyFirebaseMessagingService.mp?.let {
                if (it.isPlaying) {
                    it.stop()
                }
            }
        }
        hideSystemUI()
        mContext=this
        mActivity=this
        setContentView(R.layout.activity_slide_one)
        isActivityVisible=true
        background_one = findViewById(R.id.background_one)
        background_two = findViewById(R.id.background_two)
        background_three = findViewById(R.id.background_three)
        // statusBarColor exists from API 21 on. It only takes effect once the window draws its own
        // bar background and the translucent status flag is cleared.
        if(Build.VERSION.SDK_INT >= 21){
            val window = this.window
            // The is_dark_theme preference picks between the two theme colors.
            val statusBarColor =  if (SharedHelper.getBoolKey(this, "is_dark_theme")) R.color.theme else R.color.colorPrimary
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, statusBarColor)
        }

        initFirebaseLink()
        iniData()
    }

    private fun initFirebaseLink() {

        // Reads the link from the launching intent. Listeners registered with an activity are
        // removed when that activity stops.
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                pendingDynamicLinkData?.link
            }
            .addOnFailureListener(this) { e -> Log.w("DynamicLink", "getDynamicLink:onFailure", e) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the update listener from touching the image views after the activity is
        // gone.
        animator.cancel()
        isActivityVisible = false
    }

    /**
     * To Initialize basic data
     * */
    private fun iniData(){

        // Any exception here, such as a missing background view, is only printed, and the splash
        // stays on screen with nowhere to go.
        try {
            animator.apply {
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                duration = SPEED_TIME_OUT
                // Example with width 1080: the value 1.0 puts the first image at 1080 and the
                // second at 0, and 0.5 gives 540 and -540, so together the two always cover the
                // screen. Each restart at 1.0 swaps which image fills the view. Before layout the
                // width is 0, so both stay at 0.
                addUpdateListener { animation ->
                    val width = background_one!!.width.toFloat()
                    val translationX = width * animation.animatedValue as Float
                    background_one!!.translationX = translationX
                    background_two!!.translationX = translationX - width
                }
            }.start()

            /**
             * Check Internet*/
            isInternet = ConnectionHelperUtil.isConnected(this)

            // The login state is stored as a string and compared with R.string.True, so a missing
            // key or any other value counts as logged out.
            if(SharedHelper.getKey(mContext,"loggedIn")!=null && SharedHelper.getKey(mContext,"loggedIn") == getString(R.string.True)){

                /**Load the user profile*/
               getProfile()

                /**Check for a ride that is already running*/
                activeRidesCheck()

            }else{
                /**Call getWelcome data*/
                if(isInternet){
                    getWelcomeScreenData()
                }else{
                    // Without a network a logged-out user sees only the snackbar, and nothing
                    // retries.
                    displayMessage(getString(R.string.something_went_wrong_net))
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Clear stored data and go to the sign-in screen
     * */
    fun goToBeginActivity(){
        // Clears every stored preference, including access_token and loggedIn, so the next launch
        // takes the logged-out branch.
        SharedHelper.clearSharedPreferences(mContext)
        val intent = Intent(mContext, SignInPhoneActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun activeRidesCheck() {

        // When offline this does nothing; getProfile shows the network message instead.
        if(isInternet){
            val jsonObject = JSONObject()
            jsonObject.put("userType", "Driver")
            // POSTs the user type, and only logs the reply.
            val jsonObjectRequest : JsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/api/provider/check-running-ride", jsonObject, Response.Listener { response ->
                Log.e("rides", response.toString())

            }, Response.ErrorListener {error ->
                error?.printStackTrace()
                /**Printing Api error response */

            }){

                // Volley asks for headers when it builds the request, so the Bearer value comes
                // from whatever access_token is stored at that moment.
                override fun getHeaders(): MutableMap<String, String> {
                    val map: MutableMap<String, String> = HashMap()
                    map["X-Requested-With"] = "XMLHttpRequest"

                    val accessToken = SharedHelper.getKey(this@SplashActivity, "access_token")
                    val tokenType = "Bearer"
                    val finalToken = "$tokenType $accessToken"
                    map["Authorization"] = finalToken
                    return map
                }

            }

            // Because of the ?. call, nothing is queued when getInstance returns null.
            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)

        }

    }

    private fun getProfile(){

        if(isInternet){

            // Volley network or HTTP errors only show a snackbar, so the stored login stays and
            // the splash remains on screen.
            val jsonObjectRequest : JsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, "https://203.0.113.10/api/provider/profile", JSONObject(), Response.Listener { response ->
                Log.e("GetProfile", response.toString())
                if(null!=response){
                    // MainActivity opens only when error is empty and device_token is neither
                    // empty nor, ignoring case, the "COULD NOT GET FCM TOKEN" text. For example,
                    // error "" with device_token "abc" navigates, while device_token "" falls
                    // through to the relogin path.
                    if(response.optString("error","").length==0){
                        /***A usable device token is required to continue*/
                        if((response.optString("device_token","").length > 0) && !response.optString("device_token","").equals("COULD NOT GET FCM TOKEN",ignoreCase = true)){

                            /**
                             * Move To Main Screen*/
                            val intent = Intent(mContext, MainActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            animator.cancel()
                            animator.addUpdateListener { }
                            startActivity(intent)
                            finish()
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

                            // Returning here skips the relogin code below, which every other reply
                            // reaches.
                            return@Listener
                        }
                    }
                }
                if(response?.optString("error","").equals("token_invalid",ignoreCase = true)){

                }

                // Any reply that fails the checks above, whatever its error value, shows the
                // relogin message and then logs the user out.
                displayMessage(getString(R.string.something_went_wrong_net_need_relogin))

                /**
                 * Logout user here*/
                goToBeginActivity()

            }, Response.ErrorListener {error ->
                error?.printStackTrace()
                /**Printing Api error response */
                displayMessage(ErrorHandler.getMessage(error, this@SplashActivity))
            }){

                override fun getHeaders(): MutableMap<String, String> {
                    val map: MutableMap<String, String> = HashMap()
                    map["X-Requested-With"] = "XMLHttpRequest"

                    val accessToken = SharedHelper.getKey(this@SplashActivity, "access_token")
                    val tokenType = "Bearer"
                    val finalToken = "$tokenType $accessToken"
                    map["Authorization"] = finalToken
                    return map
                }

            }

            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)

        }else{
            // A logged-in driver with no network stays on the splash, and the stored login is
            // kept.
            displayMessage(getString(R.string.something_went_wrong_net))
        }

    }
    /**
     * Get welcome screen images and title from server
     */
    private fun getWelcomeScreenData() {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("type", 2)
            }catch (ex:Exception){
                ex.printStackTrace()
            }
            Log.d("WELCOME", "https://203.0.113.10/api/user/welcome -- " + jsonObject)
            // No Authorization header is sent, because this branch runs only for users who are not
            // logged in.
            val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/api/user/welcome", jsonObject, Response.Listener { response ->
                try {
                    val cancelReasonsModal = CancelReasonsPojo()
                    // The CancelReasonsPojo only holds the reply's code and message here.
                    cancelReasonsModal.code = response.optInt("code")
                    cancelReasonsModal.message = response.optString("message")

                    val jsonArray = response.optJSONArray("data")
                    // Only code 200 leads on to WelcomeScreen; any other code shows the server
                    // message as a toast and leaves the splash up.
                    if (cancelReasonsModal.code == 200) {
                        // isNull(0) is true for an empty array, so an empty data list skips the
                        // loop and WelcomeScreen opens with no slides.
                        if (!jsonArray.isNull(0)) {
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject = jsonArray.optJSONObject(i)
                                val image = jsonObject.optString("image")
                                val detail = jsonObject.optString("detail")
                                val title = jsonObject.optString("title")

                                welcomeScreenDataList.add(WelcomeScreenResponse(image, detail, title))
                            }
                        }

                        val intent = Intent(mContext, WelcomeScreen::class.java)
                        // The extra is added only when there is at least one slide, so
                        // WelcomeScreen can start without key_images_array.
                        if (welcomeScreenDataList.isNotEmpty()) {
                            intent.putExtra("key_images_array", welcomeScreenDataList as Serializable)
                        }
                        animator.cancel()
                        animator.addUpdateListener { }
                        startActivity(intent)
                        finish()
                        // Called right after startActivity and finish, so the fade applies to this
                        // change of screen.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    } else {
                        Utilities.showToast(mActivity, cancelReasonsModal.message)
                    }
                } catch (e: Exception) {
                    // Parse errors are only printed, and the user stays on the splash.
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                error?.printStackTrace()
                /**Printing Api error response */
                displayMessage(ErrorHandler.getMessage(error, this@SplashActivity))
            }) {

                override fun getHeaders(): MutableMap<String, String> {
                    val map = HashMap<String, String>()
                    map["X-Requested-With"] = "XMLHttpRequest"
                    return map
                }

            }
        XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)
    }
    /**
     * Show a message in a snackbar
     *
     * @param toastString
     */
    fun displayMessage(toastString: String?) {
        // rootSplash must exist in activity_slide_one. A null message throws at the !! instead of
        // showing anything.
        val splashScreen = findViewById<ConstraintLayout>(R.id.rootSplash)
        Snackbar.make(splashScreen, toastString!!, Snackbar.LENGTH_SHORT).setAction("Action", null).show()
    }

    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        val decorView = window.decorView
        // With plain IMMERSIVE rather than the sticky form, a swipe from an edge brings the bars
        // back and clears these hide flags until they are set again.
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN) // Hide status bar
    }
}
