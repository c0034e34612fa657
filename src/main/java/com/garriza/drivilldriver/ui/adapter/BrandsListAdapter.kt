/*
 * Binds one list of vehicle choices to rows of the shared dialog item layout, and the type string
 * picks which field each row shows. A tap on a row's text reports only its position to the
 * ClickListener, so the screen must look the item up in the same list it passed in. For type
 * "year" both the row count and the text come from years; every other type reads myList.
 */
package com.garriza.drivilldriver.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.model.DataArrayPojo
import com.garriza.kindredapp.app.ClickListener

import kotlinx.android.synthetic.main.dialog_list_item.view.*

/**
 * The vehicle picker rows of one type: brands, a brand's models, years, regions or categories. Years come from
 * the years list (the screens' year row list stays empty), the rest from the list's field of that type.
 */
class BrandsListAdapter(private val myList: ArrayList<DataArrayPojo>, private val years: List<String?>,
                        private val context: Context, var mClickListener: ClickListener, private val type: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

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
        return if (type == "year") years.size else myList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(position: Int) {
            // Any type not named here, including a misspelled one, falls through to category. For
            // example, type "model" at position 2 shows myList[2].modelname.
            itemView.tv_list_name.text = when (type) {
                "all_brands" -> myList[position].name
                "model" -> myList[position].modelname
                "year" -> years[position]
                "region" -> myList[position].region
                else -> myList[position].category
            }
            itemView.tv_list_name.setOnClickListener {
                mClickListener.onItemClicked(position)
            }
        }
    }
}
