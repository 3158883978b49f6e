/*
 * Lists contents entries in a RecyclerView, one row per item showing only its title. ListAdapter
 * diffs each new list through GenericDiffCallback, and a tap on a row hands that row's content to
 * the ContentCallback given to the constructor.
 */
package com.telvolix.reader.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.reader.model.Content
import com.telvolix.util.GenericDiffCallback

class ContentAdapter(private val callback: ContentCallback) :
    ListAdapter<Content, ContentAdapter.ViewHolder>(GenericDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.contents_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {

        fun bind(content: Content) {
            val title = v.findViewById<TextView>(R.id.content_text)
            title.text = content.title

            // Set on each bind, so a recycled row reports the entry it currently shows.
            v.setOnClickListener {
                callback.onChapterClicked(content)
            }
        }
    }
}
