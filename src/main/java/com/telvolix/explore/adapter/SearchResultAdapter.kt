/*
 * Renders book search results, each with author, name, a cover image loaded through
 * loadImageWithGlide, and a save icon that toggles. The libraryBooks list given at construction is
 * checked on each bind, and a matching id sets the book's addedToLibrary flag, which then picks
 * the icon. The flag is stored on the Book object itself. Tapping the icon calls saveOrRemoveBook,
 * then flips the flag and the icon in place. Tapping the row opens the book's detail page.
 */
package com.telvolix.explore.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.home.callback.BookCallback
import com.telvolix.home.model.Book
import com.telvolix.util.GenericDiffCallback
import com.telvolix.util.loadImageWithGlide

class SearchResultAdapter(private val callback: BookCallback, private val libraryBooks: List<Book>?): ListAdapter<Book, SearchResultAdapter.ViewHolder>(GenericDiffCallback()) {

    inner class ViewHolder(val v: View): RecyclerView.ViewHolder(v) {

        fun bind(book: Book, position: Int) {
            v.findViewById<TextView>(R.id.book_author).text = book.author
            loadImageWithGlide(v.findViewById(R.id.book_image), book.thumbnail)
            v.findViewById<TextView>(R.id.book_name).text = book.name

            // Mark the book as saved if it is already in the user's library
            if(!libraryBooks.isNullOrEmpty()) {
                // Each bind scans the whole list and only ever sets the flag to true. For example,
                // with library ids [3, 7], a book with id 7 gets the flag and the success icon.
                for(ele in libraryBooks) {
                    if(book.id == ele.id) {
                        book.addedToLibrary = true
                    }
                }
            }

            // The icon is set on every bind in both branches, because a recycled view still shows
            // the previous row's image.
            if(book.addedToLibrary) {
                v.findViewById<ImageView>(R.id.add_to_library).setImageResource(R.drawable.ic_add_success)
            } else {
                v.findViewById<ImageView>(R.id.add_to_library).setImageResource(R.drawable.ic_save_book)
            }

            v.findViewById<ImageView>(R.id.add_to_library).setOnClickListener {
                // The callback runs before the flag flips, so it receives the book with its value
                // from before the tap.
                callback.saveOrRemoveBook(book)
                book.addedToLibrary = !book.addedToLibrary
                if(book.addedToLibrary) {
                    v.findViewById<ImageView>(R.id.add_to_library).setImageResource(R.drawable.ic_add_success)
                } else {
                    v.findViewById<ImageView>(R.id.add_to_library).setImageResource(R.drawable.ic_save_book)
                }
            }

            v.setOnClickListener {
                callback.navigateToBookDetailPage(book)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_book_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }
}
