/*
 * Shows a vertical list of titled parent sections, each row holding its own nested vertical list
 * of sub-sections drawn by SubSectionAdapter. Taps on a row's title or on any sub-section go to
 * the one ExploreCallback given at construction. Every nested list uses a single RecycledViewPool
 * owned by this adapter, so sub-section row views can be reused across parent rows.
 */
package com.telvolix.explore.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.explore.callback.ExploreCallback
import com.telvolix.explore.model.ParentSection

class ExploreAdapter(private val callback: ExploreCallback): ListAdapter<ParentSection, ExploreAdapter.ViewHolder>(ParentSectionDiffCallback()){

    /**
     * Created once per adapter and handed to every nested list, so row views recycled out of one
     * parent row can serve another.
     */
    private val viewPool = RecyclerView.RecycledViewPool()
    inner class ViewHolder(val v: View): RecyclerView.ViewHolder(v){

        fun bind(parentSection: ParentSection){
            val sectionList = v.findViewById<RecyclerView>(R.id.section_list)
            val layoutManager = LinearLayoutManager(sectionList.context, LinearLayoutManager.VERTICAL, false)

            // The title's click listener is set again on every bind, so a recycled row reports the
            // title it currently shows.
            v.findViewById<TextView>(R.id.explore_title).text = parentSection.title

            v.findViewById<TextView>(R.id.explore_title).setOnClickListener {
                callback.parentSectionClicked(parentSection.title!!)
            }

            sectionList.layoutManager = layoutManager
            // A new SubSectionAdapter replaces the old one on every bind, so a recycled row shows
            // only the current parent's sections. submitList lets ListAdapter compare the new list
            // with the old one.
            sectionList.adapter = SubSectionAdapter(callback).apply {
                submitList(parentSection.sections)
            }

            sectionList.setRecycledViewPool(viewPool)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.explore_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
