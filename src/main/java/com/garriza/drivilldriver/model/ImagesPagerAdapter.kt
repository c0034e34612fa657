/*
 * Feeds a ViewPager one WelcomeScreen_1 page per WelcomeScreenResponse slide, and gives each page
 * its own slide through fragment arguments.
 */
package com.garriza.drivilldriver.model

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garriza.app.ui.fragmentUi.welcomeFrag.WelcomeScreen_1
import java.util.ArrayList

/**
 * The welcome slides as pages: one WelcomeScreen_1 per slide.
 */
class ImagesPagerAdapter(private val slides: ArrayList<WelcomeScreenResponse>, fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The page count follows the list passed in, so an empty list gives no pages.
     */
    override fun getCount(): Int = slides.size

    override fun getItem(position: Int): Fragment {
        val page = WelcomeScreen_1()
        // The slide goes into the arguments as a Serializable under "key_images", which is why
        // WelcomeScreenResponse implements Serializable.
        page.arguments = Bundle().apply { putSerializable("key_images", slides[position]) }
        return page
    }
}
