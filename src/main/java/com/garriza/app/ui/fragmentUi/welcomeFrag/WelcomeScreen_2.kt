/*
 * Welcome page that only supplies its layout; onCreateView adds no behaviour.
 */
package com.garriza.app.ui.fragmentUi.welcomeFrag

import com.garriza.app.base.BaseFragment
import com.garriza.drivilldriver.R

class WelcomeScreen_2 : BaseFragment() {

    override fun getLayoutID(): Int = R.layout.fragment_welcome_screen_2

    override fun onCreateView() {

    }

}
