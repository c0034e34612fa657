/*
 * Fragment that fills one welcome page from a WelcomeScreenResponse passed in its arguments under
 * "key_images", showing its image, title and detail text.
 */
package com.garriza.app.ui.fragmentUi.welcomeFrag

import com.garriza.app.base.BaseFragment
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.loadImg
import com.garriza.drivilldriver.model.WelcomeScreenResponse
import kotlinx.android.synthetic.main.fragment_welcome_screen_1.view.*

class WelcomeScreen_1 : BaseFragment() {
    var banner : WelcomeScreenResponse?= null
    override fun getLayoutID(): Int = R.layout.fragment_welcome_screen_1

    override fun onCreateView() {
        if(arguments!=null){
            // The cast is not nullable, so arguments without "key_images" make it throw instead of
            // leaving banner null.
            banner = arguments?.getSerializable("key_images") as WelcomeScreenResponse
            loadImage(banner?.image)
            view!!.tvTitle.text = banner?.title
            view!!.tvDesc.text = banner?.detail
        }
    }

    // Skips loading when the fragment has no context or the path is null.
    private fun loadImage(path:String?){
        context?.let {
            path?.let { imagePath ->
                view!!.ivWelcome.loadImg(imagePath, it)
            }
        }
    }

}
