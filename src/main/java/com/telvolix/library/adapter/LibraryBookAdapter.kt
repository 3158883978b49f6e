/*
 * Shows library books in a RecyclerView, and ListAdapter diffs each submitted list with
 * BookDiffCallback. Each row loads its thumbnail, sends a tap to LibraryCallBack to open the
 * reader, and sends a long press to TabCallback to show a detail dialog.
 */
package com.telvolix.library.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.home.adapter.BookDiffCallback
import com.telvolix.home.model.Book
import com.telvolix.library.callback.LibraryCallBack
import com.telvolix.library.callback.TabCallback
import com.telvolix.util.loadImageWithGlide

class LibraryBookAdapter(
    private val callback: LibraryCallBack,
    private val tabCallback: TabCallback
) : ListAdapter<Book, LibraryBookAdapter.ViewHolder>(BookDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.library_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * It is an inner class so each row can reach the adapter's two callbacks.
     */
    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The listeners are set again on every bind, so a recycled row acts on the book it now
         * shows.
         */
        fun bind(book: Book) {
            val bookImage = v.findViewById<ImageView>(R.id.library_book_image_view)
            loadImageWithGlide(bookImage, book.thumbnail)
            // Sets an OnLongClickListener for the view, triggering a callback with
            // the book's details when the view is long-clicked.
            v.setOnLongClickListener {
                tabCallback.showBookDetailDialog(book)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
            v.setOnClickListener {
                callback.navigateToBookReader(book)
            }
        }
    }
}
