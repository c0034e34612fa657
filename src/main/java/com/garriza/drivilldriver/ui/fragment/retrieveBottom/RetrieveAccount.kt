/*
 * Lets a driver look up the accounts tied to a recovery mobile number and verify one of them by
 * OTP, all inside a bottom sheet. The entered number is posted to the recovery endpoint, and the
 * returned list fills a RecyclerView through PostAdapter with the numbers masked. Tapping a row
 * stores its id and mobile in fragment fields, opens a confirm dialog and requests an OTP for that
 * user. An OTP dialog then hands the code, the number and this fragment to the host
 * SignInPhoneActivity. Server errors are mapped by status code to messages that displayMessage
 * writes to the log.
 */
package com.garriza.drivilldriver.ui.fragment.retrieveBottom

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garriza.app.base.BaseBottomSheetFragment
import com.garriza.drivilldriver.Helper.ConnectionHelper
import com.garriza.drivilldriver.Helper.CustomDialog
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.ui.activity.SigninUI.SignInPhoneActivity
import com.garriza.drivilldriver.ui.activity.TermsConditions
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RetrieveAccount : BaseBottomSheetFragment() {

    private var tvTermsCond: TextView? = null
    private var iv_back: ImageView? = null
    /**
     * Set to this fragment in getContentView. The OTP dialog passes it to the host activity's
     * hitRecoveryVerifyLogin. Because it is lateinit, reading it before getContentView runs
     * throws.
     */
    lateinit var retreive: RetrieveAccount
    private var btnResetLink: Button? = null
    private var etRetrieve: EditText? = null
    private var rvFetchNumbers: androidx.recyclerview.widget.RecyclerView? = null
    private var tvErrorRecovery: TextView? = null
    private var postAdapter: PostAdapter? = null
    private var customDialog: CustomDialog? = null
    private var helper: ConnectionHelper? = null
    /**
     * Refreshed from a new ConnectionHelper before each request. When it is false, the request is
     * skipped and no message is shown.
     */
    private var isInternet: Boolean? = false
    /**
     * Id and mobile of the row the user last tapped. MyViewHolder writes them and
     * addUpdateRecoveryNumber reads them. They stay 0 and empty until a row is tapped.
     */
    var recovered_user_id: Int = 0
    var mobile = ""


    /**
     * Looks up the views of the getLayoutID layout and wires the back, send and terms buttons. The
     * send button is the only path into postRetrieveAccount.
     */
    override fun getContentView(view: View) {

        this.retreive = this

        tvTermsCond = view.findViewById(R.id.tvTermsCond)
        iv_back = view.findViewById(R.id.iv_back)
        btnResetLink = view.findViewById(R.id.btnResetLink)
        etRetrieve = view.findViewById(R.id.etRetrieve)
        iv_back!!.setOnClickListener { Utilities().hideKeypad(mActivity!!, etRetrieve);dismiss() }
        rvFetchNumbers = view.findViewById(R.id.rvFetchNumbers)
        tvErrorRecovery = view.findViewById(R.id.tvErrorRecovery)

        btnResetLink!!.setOnClickListener {
            // Both checks show the same toast. The length test uses the untrimmed text, so "98765"
            // fails it, while any entry of 10 or more characters goes on to the connectivity
            // check.
            if (etRetrieve!!.text.toString().trim() == "") {
                Utilities.showToast(mActivity!!, getString(R.string.valid_10_digits_off_msg))
            } else if (etRetrieve!!.text.toString().length < 10) {
                Utilities.showToast(mActivity!!, getString(R.string.valid_10_digits_off_msg))
            } else {
                helper = ConnectionHelper(context)
                isInternet = helper!!.isConnectingToInternet()
                if (isInternet!!) {
                    postRetrieveAccount()
                }
            }
        }

        tvTermsCond!!.setOnClickListener(View.OnClickListener {
            startActivity(Intent(mActivity, (TermsConditions::class.java)))
        })
    }

    /**
     * Posts the trimmed number as recovery_mobile behind a non-cancelable progress dialog, which
     * both the success and error listeners dismiss. Volley delivers these listeners on the main
     * thread, so they can touch the views directly.
     */
    private fun postRetrieveAccount() {
        customDialog = CustomDialog(mActivity)
        customDialog!!.setCancelable(false)
        customDialog!!.show()
        val `object` = JSONObject()
        try {
            // The trim predicate drops every leading and trailing character up to and including
            // the space code point, so control characters go too.
            `object`.put("recovery_mobile", etRetrieve!!.text.toString().trim { it <= ' ' })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val request = object : JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/api/provider/recovery_phone", `object`, { response ->
            customDialog!!.dismiss()
            Utilities().print("SignUpResponse--Retreive", response.toString())
            // Even on HTTP success the body's code field is checked. Any code other than 200 shows
            // the server's message as a toast and leaves the list untouched.
            if (response.optInt("code") == 200) {
                Utilities().hideKeypad(mActivity!!,etRetrieve)
                val jsonArray = response.optJSONArray("data")
                // isNull(0) is also true for an empty array, because an out-of-range index reads
                // as null. So an empty result shows the error text instead of a list.
                if (!jsonArray.isNull(0)) {
                    postAdapter = PostAdapter(jsonArray)
                    val mLayoutManager = LinearLayoutManager(activity!!.applicationContext)
                    rvFetchNumbers!!.layoutManager = mLayoutManager
                    rvFetchNumbers!!.itemAnimator = DefaultItemAnimator()
                    // The adapter is attached only when it has rows. Otherwise only the error text
                    // is made visible.
                    if (postAdapter != null && postAdapter!!.itemCount > 0) {
                        tvErrorRecovery!!.visibility = View.GONE
                        rvFetchNumbers!!.adapter = postAdapter
                    } else {
                        tvErrorRecovery!!.visibility = View.VISIBLE
                    }
                } else {
                    tvErrorRecovery!!.visibility = View.VISIBLE
                }
            } else {
                Utilities.showToast(mActivity, response.optString("message"))
            }
        }, { error ->
            error.printStackTrace()
            customDialog!!.dismiss()
            // networkResponse is null for failures with no HTTP reply, such as timeouts. In that
            // case this handler shows nothing, while addUpdateRecoveryNumber falls back to
            // please_try_again.
            val response = error.networkResponse
            if (response != null && response.data != null) {
                try {
                    // The body is parsed before the status is checked. A non-JSON body of any
                    // status, even 503, therefore lands in the outer catch and gives
                    // something_went_wrong.
                    val errorObj = JSONObject(String(response.data))
                    if (response.statusCode == 400 || response.statusCode == 405 || response.statusCode == 500) {
                        try {
                            displayMessage(errorObj.getString("message"))
                        } catch (e1: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }
                    } else if (response.statusCode == 401) {
                    }
                    else if (response.statusCode == 422) {
                        // For 422 the raw body goes through XuberApplication.trimMessage. A null
                        // or empty result falls back to please_try_again.
                        val message = XuberApplication.trimMessage(String(response.data))
                        if (message != "" && message != null) displayMessage(message) else displayMessage(getString(R.string.please_try_again))
                    } else if (response.statusCode == 503) {
                        displayMessage(getString(R.string.server_down))
                    } else {
                        displayMessage(getString(R.string.please_try_again))
                    }
                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                }
            }
        }) {
            override fun getHeaders(): Map<String, String> {
                return HashMap<String, String>()
            }
        }
        // Queued on the app-wide Volley queue reached through XuberApplication.instance, which
        // must already be set when this runs.
        XuberApplication.instance!!.addToRequestQueue(request)
    }


    /**
     * Every error path of both requests ends here. The text goes to the error log under the tag
     * displayMessage, not to the screen.
     */
    fun displayMessage(toastString: String) {
        Log.e("displayMessage", "" + toastString)
    }

    /**
     * Called from a row tap after mobile and recovered_user_id are set. The number is shown
     * read-only, so the user confirms it rather than edits it. Both buttons close the dialog, and
     * Verify also sends the OTP request when online.
     */
    fun openRecoveryNo() {
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_recovery_dialog, null)

        val alertDialog = AlertDialog.Builder(mActivity!!).create()
        alertDialog.setTitle("Your Recovery Number")
        alertDialog.setCancelable(false)
        alertDialog.setMessage("Verify to get your recovery number")

        val etAddRecoveryPhoneNo = dialogView.findViewById<EditText>(R.id.etRecoveryPhoneNo)
        etAddRecoveryPhoneNo.setText(mobile)
        etAddRecoveryPhoneNo.isEnabled = false

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Verify") { dialog, which ->
            helper = ConnectionHelper(context)
            isInternet = helper!!.isConnectingToInternet()
            if (isInternet!!) {
                addUpdateRecoveryNumber()
            }
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel") { dialog, which -> dialog.dismiss() }
        alertDialog.setView(dialogView)
        alertDialog.show()
    }

    /**
     * Asks the server to send an OTP for the tapped user by posting mobile and recovered_user_id.
     * Its progress dialog is a local, separate from the customDialog field that
     * postRetrieveAccount uses.
     */
    private fun addUpdateRecoveryNumber() {
        val customDialog = CustomDialog(activity)
        customDialog.setCancelable(false)
        customDialog.show()

        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("recovered_user_id", recovered_user_id)
        Log.e(TAG, "response " + jsonObject)
        val request = object : JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/api/provider/otp_to_recovery_user", jsonObject, Response.Listener<JSONObject> { response ->
            customDialog.dismiss()
            Log.e(TAG, "response " + response)
            // The server message is toasted for every code, and only code 200 goes on to the OTP
            // dialog.
            Utilities.showToast(activity, response.optString("message"))
            if (response.optInt("code") == 200) {
                Utilities().closeKeyboard(mActivity)
                openOtpForRecoveryNo(mobile)
            }
        }, Response.ErrorListener { error ->
            customDialog.dismiss()
            val response = error.networkResponse
            if (response != null && response.data != null) {
                try {
                    val errorObj = JSONObject(String(response.data))
                    if (response.statusCode == 400 || response.statusCode == 405 || response.statusCode == 500) {
                        try {
                            // optString returns an empty string when message is missing, so this
                            // branch logs "" and never reaches the catch fallback.
                            displayMessage(errorObj.optString("message"))
                        } catch (e1: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                            e1.printStackTrace()
                        }
                    } else if (response.statusCode == 401) {
                    }
                    else if (response.statusCode == 422) {
                        val message = XuberApplication.trimMessage(String(response.data))
                        if (message != "" && message != null) displayMessage(message) else displayMessage(getString(R.string.please_try_again))
                    } else if (response.statusCode == 503) {
                        displayMessage(getString(R.string.server_down))
                    } else {
                        displayMessage(getString(R.string.please_try_again))
                    }
                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                    e.printStackTrace()
                }

            } else {
                // A failure with no HTTP reply, such as a timeout, falls back to please_try_again.
                displayMessage(getString(R.string.please_try_again))
            }
        }) {
            override fun getHeaders(): Map<String, String> {
                return HashMap<String, String>()
            }
        }
        XuberApplication.instance!!.addToRequestQueue(request)
    }

    /**
     * The mobile parameter shadows the field of the same name. addUpdateRecoveryNumber passes that
     * field's value.
     */
    private fun openOtpForRecoveryNo(mobile: String) {
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_recovery_otp_dialog, null)

        val alertDialog = AlertDialog.Builder(mActivity!!).create()
        alertDialog.setTitle("OTP Verification")
        alertDialog.setCancelable(false)
        alertDialog.setMessage("Please enter 4 digits OTP to verify your recovery mobile number")

        // The click handler is attached on show so the dialog stays open on empty input
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Verify", null as DialogInterface.OnClickListener?)

        val etAddRecoveryOtp = dialogView.findViewById<EditText>(R.id.etAddRecoveryOtp)
        alertDialog.setOnShowListener { dialogInterface ->
            val b = (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            b.setOnClickListener(View.OnClickListener {
                // Only blank input is rejected. Entries of 3 or 5 digits are forwarded unchanged.
                if (etAddRecoveryOtp.text.toString().trim() == "") {
                    Utilities.showToast(mActivity!!, getString(R.string.otp_valid_4_digits_msg))
                } else {
                    // Hands the untrimmed OTP and the number to the host activity, then closes the
                    // dialog. The cast throws if this fragment is shown by any activity other than
                    // SignInPhoneActivity.
                    Utilities().hideKeypad(mActivity!!, etAddRecoveryOtp)
                    (mActivity as SignInPhoneActivity).hitRecoveryVerifyLogin(retreive, etAddRecoveryOtp.text.toString(), mobile)
                    dialogInterface.dismiss()
                }
            })
        }

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel") { dialog, which -> dialog.dismiss() }
        alertDialog.setView(dialogView)
        alertDialog.show()
    }

    override fun getLayoutID(): Int {

        // Layout whose views getContentView looks up by id.
        return R.layout.activity_retreive_account
    }

    /**
     * Wraps the data array from the recovery response. Each entry is read as an object with mobile
     * and id fields.
     */
    inner class PostAdapter internal constructor(internal var jsonArray: JSONArray) : androidx.recyclerview.widget.RecyclerView.Adapter<PostAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recovery_list_item, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            try {
                // For a missing or non-object entry, optJSONObject returns null and the call
                // throws. The catch then leaves that row's text as it was.
                var phoneNumber = jsonArray.optJSONObject(position).optString("mobile")
                Log.e(TAG, phoneNumber)
                // Numbers longer than four characters keep only their last four, so 5551234567
                // shows as XXXXXX4567. Numbers of four characters or fewer show in full.
                if (phoneNumber.length > 4){
                    var lastFour = phoneNumber.substring(phoneNumber.length -4)
                    phoneNumber = "XXXXXX$lastFour"
                }

                holder.tvRecoveryNoItems!!.text = phoneNumber
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun getItemCount(): Int {
            // One row per array entry, including entries that fail to bind.
            return jsonArray.length()
        }

        /**
         * Row taps write to the outer fragment's fields and call its dialog, which is why both
         * classes are inner.
         */
        inner class MyViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            internal var tvRecoveryNoItems: TextView? = null

            init {
                tvRecoveryNoItems = itemView.findViewById(R.id.tvRecoveryNoItems)

                itemView.setOnClickListener {
                    // adapterPosition is read when the row is tapped. The unmasked mobile comes
                    // from the array, not from the masked text on screen.
                    recovered_user_id = jsonArray.optJSONObject(adapterPosition).optInt("id")
                    mobile = jsonArray.optJSONObject(adapterPosition).optString("mobile")
                    openRecoveryNo()
                }
            }
        }
    }

}
