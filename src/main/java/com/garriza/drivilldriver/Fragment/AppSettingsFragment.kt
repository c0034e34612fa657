/*
 * Driver settings screen with switches for location sharing, alert notifications and night theme,
 * plus a language choice, account deletion and a link to safety tools. Each switch starts from a
 * SharedHelper key. Location and notification changes send a Volley request while a CustomDialog
 * is shown. Only a reply with code 200 flips the cached flag, saves the key and sets the switch;
 * any failure puts the switch back to the cached flag. isDeleteAcc is shared state that tells the
 * confirm dialog, getDataAPI and updateUI whether they are deleting the account. Leaving by the
 * back icon or by detaching resets MainActivity's side tabs and AppConstants.POS to 0.
 */
package com.garriza.drivilldriver.Fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.volley.Request
import com.android.volley.Response
import com.google.android.material.snackbar.Snackbar
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.AppConstants
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.Utilities.Utils
import com.garriza.drivilldriver.activity.MainActivity
import com.garriza.drivilldriver.ui.activity.SplashActivity
import com.garriza.drivilldriver.ui.activity.safetytools.SafetyToolsActivity

import kotlinx.android.synthetic.main.fragment_app_settings.view.*

import org.json.JSONObject

class AppSettingsFragment : Fragment() {
    /**
     * Created in onCreate; every network method dereferences it with !!, so they must run after
     * onCreate.
     */
    internal var helper: ConnectionHelper? = null
    /**
     * Progress dialog replaced by each request and dismissed in both that request's success and
     * error listeners.
     */
    internal var customDialog: CustomDialog? = null
    /**
     * Last notification state the server confirmed, loaded from the "alert_notification" key; the
     * switch is reverted to it whenever a change fails.
     */
    private var isNotifOn: Boolean = false
    /**
     * Last confirmed location-sharing state, loaded from "is_loc_settings_on"; onOffTracking sends
     * its inverse, so it must stay in step with the server.
     */
    private var isLocSettingOn: Boolean = false
    internal var utils = Utilities()
    /**
     * True only between tapping delete and either the dialog's No or a notification toggle;
     * getDataAPI and updateUI read it to choose deletion over a notification update.
     */
    private var isDeleteAcc: Boolean = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_settings, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = ConnectionHelper(activity!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /**
         * view initialization
         */
        requireView().headerTitle.text = getString(R.string.action_settings)
        // Same reset as onDetach: after this screen is popped, the side tabs and POS return to 0
        // and the online state is refreshed.
        requireView().imgBackIcon.setOnClickListener {
            (getActivity() as MainActivity).updateSideTabs(0)
            activity!!.supportFragmentManager.popBackStack()
            (getActivity() as MainActivity).updateOnlineOffline()
            AppConstants.POS = 0
        }

        // Only the string "1" means on; a missing key or any other value leaves the switch off.
        isLocSettingOn = SharedHelper.getKey(activity!!, "is_loc_settings_on") == "1"
        requireView().swOnOffLoc.isChecked = isLocSettingOn
        // A click listener, not a checked-change listener, so the programmatic isChecked writes
        // elsewhere never start a request. At click time isChecked already holds the new value, so
        // turning off asks for confirmation first and turning on calls onOffTracking at once.
        requireView().swOnOffLoc.setOnClickListener {
            if (!requireView().swOnOffLoc.isChecked) {
                showAlertDialog(getString(R.string.err_share_location), getString(R.string.warning_close_loc), true)
            } else {
                onOffTracking()
            }
        }

        isNotifOn = SharedHelper.getKey(activity!!, "alert_notification") == "1"
        requireView().swOnOffAppNotif.isChecked = isNotifOn
        // This listener also fires on programmatic changes, so a request is sent only when the new
        // value differs from the confirmed one. Reverting the switch to isNotifOn, or updateUI
        // setting isNotifOn before the switch, therefore sends nothing. isDeleteAcc is cleared so
        // the reply is handled as a notification update.
        requireView().swOnOffAppNotif.setOnCheckedChangeListener { buttonView, isChecked ->
            isDeleteAcc = false
            if (isChecked != isNotifOn) updateNotification(isChecked)
        }

        // The host is cast to BaseActivity up front, and the switch, status bar and header colour
        // all start from its current theme.
        val baseAct = (getActivity() as BaseActivity)
        requireView().swOnOffNightMode.isChecked = baseAct.isThemeDark()
        baseAct.setStatusBarColor()
        requireView().headerLayout.setBackgroundColor(ContextCompat.getColor(baseAct.mActivity!!, baseAct.getThemeColor()))

        // The theme is flipped from BaseActivity's own state rather than taken from isChecked,
        // then saved as "is_dark_theme", and the switch is set to match. The broadcast carries 1
        // for dark and 2 for light.
        requireView().swOnOffNightMode.setOnCheckedChangeListener { buttonView, isChecked ->
            if (getActivity() is BaseActivity) {
                baseAct.setThemeDark(!baseAct.isThemeDark())
                SharedHelper.putBoolKey(context, "is_dark_theme", baseAct.isThemeDark())
                requireView().swOnOffNightMode.isChecked = baseAct.isThemeDark()
                baseAct.setStatusBarColor()
                requireView().headerLayout.setBackgroundColor(ContextCompat.getColor(baseAct.mActivity!!, baseAct.getThemeColor()))
                val intent = Intent()
                intent.action = "night_theme_broadcast_receiver"
                intent.putExtra("intent_data", if (!baseAct.isThemeDark()) 2 else 1)
                activity?.sendBroadcast(intent)
            }
        }

        // Arms the deletion path; the dialog's Yes then calls getDataAPI while isDeleteAcc is
        // true.
        requireView().tvDeleteAccount.setOnClickListener {
            isDeleteAcc = true
            showAlertDialog(getString(R.string.delete_account_msg), getString(R.string.delete_records), false)
        }

        requireView().constraint_safety_tools.setOnClickListener {
            startActivity(Intent(context, SafetyToolsActivity::class.java))
        }

        // Only the Bengali code selects Bengali; any other stored value, including none, shows
        // English. The buttons are set before the listener is attached, so this start-up state
        // does not trigger a refresh.
        var language = SharedHelper.getKey(context, "SYS_LNG")
        if (language.equals(AppConstants.BENGALI_CODE)) {
            requireView().radio_btn_english.isChecked = false
            requireView().radio_btn_bengali.isChecked = true
        } else {
            requireView().radio_btn_english.isChecked = true
            requireView().radio_btn_bengali.isChecked = false
        }
        // Each choice changes the locale, saves "SYS_LNG" and asks MainActivity to rebuild so the
        // new strings take effect.
        requireView().radio_group_language.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.radio_btn_english) {
                Utilities.changeLanguageTo(AppConstants.ENGLISH_CODE, context)
                SharedHelper.putKey(context, "SYS_LNG", AppConstants.ENGLISH_CODE)
                (activity as MainActivity).refreshActivity()
            } else if (checkedId == R.id.radio_btn_bengali) {
                Utilities.changeLanguageTo(AppConstants.BENGALI_CODE, context)
                SharedHelper.putKey(context, "SYS_LNG", AppConstants.BENGALI_CODE)
                (activity as MainActivity).refreshActivity()
            }
        }
    }

    /**
     * The resets run before super.onDetach and match the back icon, so the main screen returns to
     * tab 0 however this screen is left.
     */
    override fun onDetach() {
        (activity as MainActivity).updateSideTabs(0)
        (activity as MainActivity).updateOnlineOffline()
        AppConstants.POS = 0
        super.onDetach()
    }

    /**
     * showing alert dialog
     * params: title and message
     */
    private fun showAlertDialog(title: String, msg: String, isOffLoc: Boolean) {
        // isOffLoc picks the flow: true is the location-off confirmation and false is account
        // deletion. The dialog cannot be cancelled, so one of the two buttons always runs, leaving
        // the switch or isDeleteAcc consistent.
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(title)
        builder.setMessage(msg)
        // Yes either runs getDataAPI for deletion or turns location off through onOffTracking,
        // which sends the inverse of the still-true isLocSettingOn.
        builder.setPositiveButton(R.string.yes) { di, _ ->
            if (!isOffLoc)
                getDataAPI()
            else
                onOffTracking()
            di.dismiss()
        }
        // No either puts the location switch back on, since the user had just clicked it off, or
        // disarms deletion.
        builder.setNegativeButton(R.string.no) { di, _ ->
            if (isOffLoc)
                requireView().swOnOffLoc.isChecked = true
            else
                isDeleteAcc = false
            di.dismiss()
        }
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.setOnShowListener(AlertDialogOnShowListener)
        dialog.show()
    }

    /**
     * update notification status
     */
    private fun updateNotification(isNotifOn: Boolean) {
        // The parameter shadows the field: isNotifOn is the requested state and this.isNotifOn is
        // the confirmed one. When offline, no dialog or request is made; the switch reverts and a
        // network message shows.
        if (helper!!.isConnectingToInternet) {
            customDialog = CustomDialog(context)
            customDialog!!.setCancelable(false)
            customDialog!!.show()
            //building params
            val postParam = JSONObject()
            // Sends 1 for on and 0 for off; the field itself changes only later, in updateUI, on a
            // 200 reply.
            postParam.put("alert_notification", if (isNotifOn) 1 else 0)

            // The reply goes to updateUI, which flips the confirmed state rather than copying the
            // requested one.
            val jsonObjectRequest = UpdateNotificationRequest(this@AppSettingsFragment, Request.Method.POST, "https://203.0.113.10/api/provider/notification/settings", postParam, Request.Method.POST,
                "https://203.0.113.10/api/provider/notification/settings", postParam, Response.Listener<JSONObject> { response ->
                    Log.e("GetProfile", response.toString())
                    customDialog!!.dismiss()
                    updateUI(response)
                }, Response.ErrorListener { error ->
                    customDialog!!.dismiss()
                    // Any failure restores the last confirmed state; the checked-change guard then
                    // sees no difference and sends nothing.
                    requireView().swOnOffAppNotif.isChecked = this.isNotifOn
                    val networkResponse = error.networkResponse
                    // Without a network response body, for example on a timeout, only the dialog
                    // is dismissed and no message appears.
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            val errorObj = JSONObject(String(networkResponse.data!!))
                            // Codes 400, 405 and 500 show the server's "message" field, or a
                            // generic text if it is absent. 401 shows nothing. 422 shows the text
                            // trimMessage extracts, or a retry prompt if it is empty. 503 shows
                            // server down, other codes ask to retry, and a body that is not JSON
                            // shows a generic error.
                            if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                                try {
                                    displayMessage(errorObj.getString("message"))
                                } catch (e: Exception) {
                                    displayMessage(getString(R.string.something_went_wrong))
                                }
                            } else if (networkResponse.statusCode == 401) {
                            } else if (networkResponse.statusCode == 422) {
                                val json = XuberApplication.trimMessage(String(networkResponse.data!!))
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
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }
                    }

                })
            // Volley sends the request off the main thread and calls the listeners back on it;
            // nothing is sent if getInstance returns null.
            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)

        } else {
            requireView().swOnOffAppNotif.isChecked = this.isNotifOn
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * delete the account, or update the notification setting when not deleting
     */
    private fun getDataAPI() {
        // Reached only from the deletion dialog's Yes. Method and endpoint both follow
        // isDeleteAcc: a GET to the account deletion endpoint when true, a POST to the
        // notification settings endpoint otherwise. When offline, only a network message shows.
        if (helper!!.isConnectingToInternet) {
            customDialog = CustomDialog(context)
            customDialog!!.setCancelable(false)
            customDialog!!.show()
            //building params
            val postParam = JSONObject()
            if (isDeleteAcc) {
                postParam.put("alert_notification", if (isNotifOn) 0 else 1)
            }
            val jsonObjectRequest = GetDataApiRequest(this@AppSettingsFragment, if (isDeleteAcc) Request.Method.GET else Request.Method.POST, if (isDeleteAcc) "https://203.0.113.10/api/provider/deleteaccount" else "https://203.0.113.10/api/provider/notification/settings", postParam, if (isDeleteAcc) Request.Method.GET else Request.Method.POST,
                if (isDeleteAcc) "https://203.0.113.10/api/provider/deleteaccount" else "https://203.0.113.10/api/provider/notification/settings", postParam, Response.Listener<JSONObject> { response ->
                    Log.e("GetProfile", response.toString())
                    customDialog!!.dismiss()
                    // updateUI reads isDeleteAcc again to decide between signing out and flipping
                    // notifications.
                    updateUI(response)
                }, Response.ErrorListener { error ->
                    customDialog!!.dismiss()
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            val errorObj = JSONObject(String(networkResponse.data!!))
                            if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                                try {
                                    displayMessage(errorObj.getString("message"))
                                } catch (e: Exception) {
                                    displayMessage(getString(R.string.something_went_wrong))
                                }
                            } else if (networkResponse.statusCode == 401) {
                            } else if (networkResponse.statusCode == 422) {
                                var json = XuberApplication.trimMessage(String(networkResponse.data!!))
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
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }
                    }

                })
            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)

        } else {
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }

    /**
     * Handles replies to both notification and deletion requests. Only code 200 counts as success,
     * and the server's "message" is toasted in every case.
     */
    private fun updateUI(response: JSONObject) {
        if (response.optInt("code") == 200) {
            if (isDeleteAcc) {
                // Deletion wipes the stored preferences and restarts from SplashActivity with the
                // activities above it cleared.
                SharedHelper.clearSharedPreferences(activity)
                val go = Intent(activity, SplashActivity::class.java)
                go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(go)
                activity?.finish()
            } else {
                // Flips the confirmed state and saves it as "0" or "1". The field changes before
                // the switch so the checked-change guard sees equal values. Example: true becomes
                // false, "0" is saved and the switch turns off.
                if (isNotifOn) {
                    isNotifOn = false
                    SharedHelper.putKey(context, "alert_notification", "0")
                    requireView().swOnOffAppNotif.isChecked = false
                } else {
                    isNotifOn = true
                    SharedHelper.putKey(context, "alert_notification", "1")
                    requireView().swOnOffAppNotif.isChecked = true
                }
            }
        } else requireView().swOnOffAppNotif.isChecked = isNotifOn
        // Runs after both branches, so a non-200 reply, which has just reverted the switch to the
        // confirmed state, still shows the server's text.
        Utils.showToast(activity!!, response.optString("message"))
    }

    /**
     * Logs the text and shows it in a short Snackbar on this fragment's view; requireView throws
     * if the view is already gone.
     */
    fun displayMessage(toastString: String) {
        utils.print("displayMessage", "" + toastString)
        Snackbar.make(requireView(), toastString, Snackbar.LENGTH_SHORT).setAction("Action", null).show()
    }

    /**
     * on off tracking
     */
    private fun onOffTracking() {
        // Toggles location sharing on the server by sending the inverse of isLocSettingOn; both
        // the switch click and the dialog's Yes come here. When offline, the switch reverts and a
        // network message shows.
        if (helper!!.isConnectingToInternet) {
            customDialog = CustomDialog(context)
            customDialog!!.setCancelable(false)
            customDialog!!.show()
            //building params
            val postParam = JSONObject()
            // Example: with isLocSettingOn true, 0 is sent to stop sharing; a 200 reply then sets
            // the flag false, saves "0" and turns the switch off.
            postParam.put("location_setting", if (isLocSettingOn) 0 else 1)
            val jsonObjectRequest = OnOffTrackingRequest(this@AppSettingsFragment, Request.Method.POST, "https://203.0.113.10/api/provider/location/settings", postParam, Request.Method.POST,
                "https://203.0.113.10/api/provider/location/settings", postParam, Response.Listener<JSONObject> { response ->
                    Log.e("GetProfile", response.toString())
                    customDialog!!.dismiss()
                    // The server message is toasted before the code is checked, so it shows on
                    // success and refusal alike.
                    Utils.showToast(activity!!, response.optString("message"))
                    // Only code 200 flips and saves the state; any other code puts the switch back
                    // to the confirmed value.
                    if (response.optInt("code") == 200) {
                        if (isLocSettingOn) {
                            isLocSettingOn = false
                            SharedHelper.putKey(context, "is_loc_settings_on", "0")
                            requireView().swOnOffLoc.isChecked = false
                        } else {
                            isLocSettingOn = true
                            SharedHelper.putKey(context, "is_loc_settings_on", "1")
                            requireView().swOnOffLoc.isChecked = true
                        }
                    } else requireView().swOnOffLoc.isChecked = isLocSettingOn
                }, Response.ErrorListener { error ->
                    customDialog!!.dismiss()
                    // Errors restore the switch, then map status codes to messages as in
                    // updateNotification.
                    requireView().swOnOffLoc.isChecked = isLocSettingOn
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            val errorObj = JSONObject(String(networkResponse.data!!))
                            if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                                try {
                                    displayMessage(errorObj.getString("message"))
                                } catch (e: Exception) {
                                    displayMessage(getString(R.string.something_went_wrong))
                                }
                            } else if (networkResponse.statusCode == 401) {
                            } else if (networkResponse.statusCode == 422) {
                                var json = XuberApplication.trimMessage(String(networkResponse.data!!))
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
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }
                    }

                })
            XuberApplication.getInstance()?.addToRequestQueue(jsonObjectRequest)

        } else {
            requireView().swOnOffLoc.isChecked = isLocSettingOn
            displayMessage(getString(R.string.something_went_wrong_net))
        }
    }
}
