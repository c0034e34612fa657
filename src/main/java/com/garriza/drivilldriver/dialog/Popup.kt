/*
 * Dropdown popup listing either gender choices or help reasons in a vertical RecyclerView,
 * selected by isHelp. The constructor fills the list and installs the matching adapter with this
 * popup as its click listener. A click is routed back to the host activity, SignupActivity for a
 * gender or ActivityHelp for a reason, and the popup then dismisses itself.
 */
package com.garriza.drivilldriver.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.activity.ActivityHelp
import com.garriza.drivilldriver.model.CancelData
import com.garriza.drivilldriver.ui.activity.signupUI.SignupActivity
import com.garriza.drivilldriver.ui.adapter.GenderListAdapter
import com.garriza.drivilldriver.ui.adapter.GetHelpListAdapter
import com.garriza.kindredapp.app.ClickListener

class Popup(
    private var context: BaseActivity,
    private val lview: View,
    isHelp: Boolean,
    cancelDataList: ArrayList<CancelData>
) : PopupWindow(), ClickListener {
    /**
     * Assigned only when isHelp is true; reading it in gender mode would throw because the
     * lateinit stays uninitialised.
     */
    lateinit var cancelDataList: ArrayList<CancelData>
    private var view: View? = null
    private var rvPropertiesList: RecyclerView? = null
    var genderType:String = "1"
    var hSize = 0
    var levelList = ArrayList<String>()
    override fun onCheckChangedListener(position: Int, isCheck: Boolean) {}
    override fun onLongItemClicked(position: Int, view: View) {

    }


    /**
     * @param isHelp flag
     * @param context Context
     * @param lview view
     */
    init {
        if (!isHelp) {
            // Gender mode makes the popup 150 pixels wider than the anchor view; help mode adds
            // nothing.
            hSize = 150
        } else {
            this.cancelDataList = cancelDataList
        }
        view = View.inflate(context, R.layout.pop_up_items, null)
        rvPropertiesList = view?.findViewById(R.id.rvPropertiesList)
        setContentView(view)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Relies on the anchor having been measured already; an unmeasured view gives a width of
        // just hSize.
        width = lview.measuredWidth + hSize
        isFocusable = true
        isOutsideTouchable = true
        isTouchable = true
        if (!isHelp) {
            val group: Array<String> = context.resources.getStringArray(R.array.gender)
            levelList.addAll(group)
        }

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvPropertiesList!!.layoutManager = layoutManager
        if (!isHelp) {
            rvPropertiesList?.adapter = GenderListAdapter(
                levelList,
                context,
                this
            )
        } else {
            rvPropertiesList?.adapter = GetHelpListAdapter(
                cancelDataList,
                context,
                this
            )
        }
    }

    /**
     * @param position value
     */
    override fun onItemClicked(position: Int) {

        if (context is SignupActivity) {
            val signUpActivityObj = context as SignupActivity
            try {
                // Maps display text to codes: "Male" gives "0", "Female" gives "1", and any other
                // entry gives "2".
                genderType = if (levelList[position] == "Male") {
                    "0"
                } else if (levelList[position] == "Female") {
                    "1"
                } else {
                    "2"
                }
                // Passes both the code and the display text, e.g. "1" and "Female".
                signUpActivityObj.setGender(genderType, levelList[position])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if(context is ActivityHelp){
            val activityHelpObj = context as ActivityHelp
            activityHelpObj.setReason( cancelDataList[position])
        }
        // Dismisses after every click, even when the host is neither of the two activities.
        dismiss()
    }
}
