/*
 * Shows the reasons text of each CancelData in myList as one row of the dialog item layout. A tap
 * on the text reports the row's position, which the screen maps back to the same list.
 */
package com.garriza.drivilldriver.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.model.CancelData
import com.garriza.kindredapp.app.ClickListener

import kotlinx.android.synthetic.main.dialog_list_item.view.*

/**
 * The help subjects of the help screen's popup, one row each; a tap picks one.
 */
class GetHelpListAdapter(private val myList: ArrayList<CancelData>, private val context: Context, var mClickListener: ClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.dialog_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bindItems(position)
        }
    }

    override fun getItemCount(): Int {
        // The row count follows myList directly, so after the screen changes that list it must
        // call a notify method on the adapter before new rows appear.
        return myList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(position: Int) {
            itemView.tv_list_name.text = myList[position].reasons
            // The listener is set on every bind, so a recycled row keeps reporting its current
            // position.
            itemView.tv_list_name.setOnClickListener {
                mClickListener.onItemClicked(position)
            }
        }
    }
}
