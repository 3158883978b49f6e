/*
 * Shows SearchReq entries as single-line text rows, each displaying the entry's name. Tapping a
 * row hands that whole SearchReq to the SearchDialogCallback. The items come from ListAdapter, so
 * callers update the list through submitList, and SearchReqDiffCallback decides which rows change.
 */
package com.telvolix.explore.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.explore.callback.SearchDialogCallback
import com.telvolix.explore.model.SearchReq

class SearchDialogAdapter(private val callback: SearchDialogCallback): ListAdapter<SearchReq, SearchDialogAdapter.ViewHolder>(SearchReqDiffCallback()) {

    inner class ViewHolder(val v: View): RecyclerView.ViewHolder(v) {

        fun bind(req: SearchReq) {
            v.findViewById<TextView>(R.id.search_result_text).text = req.name

            // The listener is set again on every bind, so a recycled row reports the item it shows
            // now.
            v.setOnClickListener {
                callback.searchResultClicked(req)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
