/*
 * Screen for sharing a live-ride link. It reads coordinates and a link key from the launching
 * intent's extras. Tapping the learn-more row builds a link from that key and opens a plain-text
 * share chooser.
 */
package com.garriza.drivilldriver.activity

import android.content.ActivityNotFoundException
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ShareCompat
import com.garriza.app.base.BaseActivity
import com.garriza.drivilldriver.R

class FollowMyRideFragment : BaseActivity() {

    var lattitude = 0.0
    var longitude = 0.0
    var liveUrlKey = ""

    override fun onLayoutCreated() {
        findViewById<TextView>(R.id.headerTitle).text = resources.getString(R.string.follow_my_ride)
        findViewById<ImageView>(R.id.imgBackIcon).setOnClickListener({
            finish()
        })

        // Without extras, the fields keep their defaults of 0.0 and an empty key.
        if (intent.extras != null) {
            lattitude = intent.extras!!.getDouble("key_latitude")
            longitude = intent.extras!!.getDouble("key_longitude")
            // The string template turns a missing "liveUrlKey" extra into the text "null" rather
            // than a null value.
            liveUrlKey = "${intent.extras!!.getString("liveUrlKey")}"
        }

        findViewById<RelativeLayout>(R.id.rlLearnMore).setOnClickListener {
            try {
                val  liveUrl = "https://203.0.113.10/live/" + liveUrlKey
                Log.e("download_link", liveUrl)
                val builder = ShareCompat.IntentBuilder.from(mActivity)
                builder.setType("text/plain").setChooserTitle("Share My Location").setText(liveUrl).startChooser()
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow_my_ride
    }
}
