/*
 * Callbacks that a list adapter calls on its screen, each naming the row by position; the adapters
 * shown call only onItemClicked.
 */
package com.garriza.kindredapp.app

import android.view.View

/**
 * What a list row reports to its screen: a tap, a long press or a check change at a position.
 */
interface ClickListener {
    fun onItemClicked(position: Int)

    fun onLongItemClicked(position: Int, view: View)

    fun onCheckChangedListener(position: Int, isCheck: Boolean)
}
