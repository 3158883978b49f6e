/*
 * Shows bookmarks in a RecyclerView list, one inflated row per item with its chapter title, page
 * number and formatted creation date. ListAdapter works out row changes from each new list through
 * GenericDiffCallback. Taps and long presses on a row pass that row's bookmark to the two
 * callbacks given to the constructor.
 */
package com.telvolix.reader.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.reader.model.Bookmark
import com.telvolix.util.GenericDiffCallback
import com.telvolix.util.dateToNormalFormatter

class BookmarkAdapter(private val callback: BookmarkCallback,
                      private val bookmarkLongPressCallback: BookmarkLongPressCallback) :
    ListAdapter<Bookmark, BookmarkAdapter.ViewHolder>(GenericDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.bookmark_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Inner so that bind can reach the adapter's two callbacks.
     */
    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {

        fun bind(bookmark: Bookmark) {
            val chapter = v.findViewById<TextView>(R.id.bookmark_chapter)
            chapter.text = bookmark.title
            val pageNumber = v.findViewById<TextView>(R.id.bookmark_page_number)
            pageNumber.text = bookmark.pageNum.toString()
            val date = v.findViewById<TextView>(R.id.bookmark_date)
            // A null createdAt is passed as an empty string, so the formatter always gets a
            // non-null value.
            date.text = dateToNormalFormatter(bookmark.createdAt ?: "")

            // Listeners are set again on every bind, so a recycled row always reports the bookmark
            // it now shows.
            v.setOnClickListener {
                callback.onBookmarkClicked(bookmark)
            }
            v.setOnLongClickListener {
                bookmarkLongPressCallback.onBookmarkPressed(bookmark)
                true
            }
        }
    }

    fun removeAt(position: Int) {
        notifyItemRemoved(position)
    }
}
