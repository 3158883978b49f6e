/*
 * Acts as the nested adapter inside each ExploreAdapter row. It shows each Section's name as a
 * text row and forwards a tap to ExploreCallback.sectionClicked with that Section.
 */
package com.telvolix.explore.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.explore.callback.ExploreCallback
import com.telvolix.explore.model.Section

class SubSectionAdapter(private val callback: ExploreCallback): ListAdapter<Section, SubSectionAdapter.ViewHolder>(SubSectionDiffCallback()) {

    inner class ViewHolder(val v: View): RecyclerView.ViewHolder(v) {

        fun bind(section: Section) {

            v.findViewById<TextView>(R.id.section_text).text = section.name
            // The listener is set again on every bind, so a recycled row reports its current
            // Section.
            v.setOnClickListener {
                callback.sectionClicked(section)
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.section_text_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

}
