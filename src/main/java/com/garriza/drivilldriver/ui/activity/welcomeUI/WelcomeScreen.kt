package com.garriza.drivilldriver.ui.activity.welcomeUI

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.StrictMode
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.garriza.app.base.BaseActivity
import com.garriza.app.ui.activityUi.permission.AppPermission
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.model.ImagesPagerAdapter
import com.garriza.drivilldriver.model.WelcomeScreenResponse

import info.jeovani.viewpagerindicator.ViewPagerIndicator

import java.util.ArrayList

/**
 * WelcomeScreen extends BaseActivity.
 *
 * @see BaseActivity
 *
 * Shows the welcome slides in a view pager with a page indicator.
 */
class WelcomeScreen : BaseActivity(), ViewPager.OnPageChangeListener {

    /**View pager declared */
    private var viewPager: ViewPager? = null

    /**Declared pagerAdapter object to inflate fragments */
    private var pagerAdapter: ImagesPagerAdapter? = null

    /**Declared ViewPagerIndicator object to show dots for slides */
    private var viewPagerIndicator: ViewPagerIndicator? = null

    /**Colors of the selected and unselected indicator items */
    private val selectedArrayList = ArrayList<Int>()
    private val unSelectedArrayList = ArrayList<Int>()

    /**Declared welcomeScreenDataList array */
    private var welcomeScreenDataList = ArrayList<WelcomeScreenResponse>()

    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // This hides the status & navigation bar just like in fullscreen mode but
        // offers an option (i.e. swipe) to show the bars again.
        val decorView = window.decorView
        // The LAYOUT_* flags lay content out as if the bars were hidden, so it does not shift when
        // a swipe brings them back.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    override fun getLayoutId(): Int {


        // The immersive flags are applied each time the base class asks for the layout id.
        hideSystemUI()
        return R.layout.activity_welcome
    }

    override fun onLayoutCreated() {
        viewPagerIndicator = findViewById(R.id.mainViewPagerIndicator)
        viewPager = findViewById(R.id.welcomeViewPager)
        if (intent.hasExtra("key_images_array")) {
            val list = intent.getSerializableExtra("key_images_array")
            // The extra must be an ArrayList of WelcomeScreenResponse; any other serialized type
            // makes this cast throw.
            welcomeScreenDataList = list as java.util.ArrayList<WelcomeScreenResponse>
        } else {
            welcomeScreenDataList = ArrayList()
        }
        val pagerAdapter =
            ImagesPagerAdapter(welcomeScreenDataList, supportFragmentManager)
        this.pagerAdapter = pagerAdapter

        if (Build.VERSION.SDK_INT > 9) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        selectedArrayList.add(Color.parseColor("#05ACF2"))
        // With no slides, the placeholder image is shown in place of the pages.
        if (welcomeScreenDataList.size == 0) {
            val place_holder = findViewById<ImageView>(R.id.ivplaceHolder)
            place_holder.visibility = View.VISIBLE
        } else {
            val place_holder = findViewById<ImageView>(R.id.ivplaceHolder)
            place_holder.visibility = View.GONE
        }
        unSelectedArrayList.add(Color.parseColor("#cfd8dc"))
        unSelectedArrayList.add(Color.parseColor("#90a4ae"))
        // One indicator item per slide; an empty list gives no items.
        viewPagerIndicator!!.setItemsCount(welcomeScreenDataList.size)

        //sets indicator type
        viewPagerIndicator!!.setItemType(2)

        //sets items selected colors
        viewPagerIndicator!!.setItemSelectedColors(selectedArrayList)

        //sets items unselected colors
        viewPagerIndicator!!.setItemsUnselectedColors(unSelectedArrayList)

        //sets items elevation
        viewPagerIndicator!!.setItemElevation(2)

        //sets item width
        viewPagerIndicator!!.setItemWidth(16)

        //sets item height
        viewPagerIndicator!!.setItemHeight(4)

        //sets margin between items
        viewPagerIndicator!!.setItemMargin(2)

        //sets background color of the view
        viewPagerIndicator!!.setBackgroundColor(Color.TRANSPARENT)
        viewPager!!.adapter = pagerAdapter
        viewPagerIndicator!!.setViewPager(viewPager!!)
        viewPager!!.addOnPageChangeListener(this)
        onPageSelected(0)
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // ViewPager clamps the index to the last page, so tapping Next on the final slide
            // keeps it there.
            viewPager!!.currentItem = viewPager!!.currentItem + 1
        }
        findViewById<TextView>(R.id.tvGetStarted).setOnClickListener {
            val intent = Intent(mActivity, AppPermission::class.java)
            startActivity(intent)
        }
    }


    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPx: Int) {}

    override fun onPageSelected(pos: Int) {
        // Get Started replaces Next on the last slide (at once when there is one slide or none).
        if (pos >= welcomeScreenDataList.size - 1) findViewById<View>(R.id.tvGetStarted).visibility =
            View.VISIBLE else findViewById<View>(R.id.tvGetStarted).visibility = View.GONE
        if (pos >= welcomeScreenDataList.size - 1) {
            findViewById<View>(R.id.tvNext).visibility = View.GONE
        } else {
            findViewById<View>(R.id.tvNext).visibility = View.VISIBLE
        }
    }


}
