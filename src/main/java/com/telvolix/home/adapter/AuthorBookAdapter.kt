/*
 * This is a RecyclerView ListAdapter that shows books in book_list_item rows, diffed by
 * BookDiffCallback. Each bind fills in the title, author, thumbnail and rating, then derives the
 * save icon from the Book's addedToLibrary flag. The flag is seeded by an id match against
 * libraryBooks. Tapping the save icon reports to the callback and then flips that flag on the Book
 * object, so the state lives on the shared item rather than in the view.
 */
package com.telvolix.home.adapter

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
import com.telvolix.util.loadImageWithGlide
import com.iarcuschin.simpleratingbar.SimpleRatingBar

/**
 * libraryBooks is a fixed snapshot taken at construction. Binding can only set addedToLibrary to
 * true from it, never false.
 */
class AuthorBookAdapter(
    val callback: BookCallback,
    private val libraryBooks: List<Book>?
) : ListAdapter<Book, AuthorBookAdapter.ViewHolder>(
    BookDiffCallback()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.book_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val book = getItem(position)
        holder.bind(book, position)
    }

    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
        fun bind(book: Book, position: Int) {
            val title: TextView = v.findViewById(R.id.book_title_text)
            title.text = book.name

            val author: TextView = v.findViewById(R.id.book_author_text)
            author.text = book.author

            val imageView: ImageView = v.findViewById(R.id.book_image_view)
            loadImageWithGlide(imageView,book.thumbnail )

            val rate = book.rating
            // For example, "4.5" shows 4.5 stars. A null or empty rating resets the bar to 0f,
            // which a recycled row needs so it does not keep the previous book's rating.
            if(rate != null && rate.isNotEmpty()) {
                val rating: SimpleRatingBar = v.findViewById(R.id.book_rating)
                rating.rating = rate.toFloat()
            } else {
                val rating: SimpleRatingBar = v.findViewById(R.id.book_rating)
                rating.rating = 0f
            }

            //check if book already in library to set icon indicator status
            if(!libraryBooks.isNullOrEmpty()) {
                // Books are matched by id only. A match mutates the Book itself, so the flag
                // survives later rebinds.
                for (item in libraryBooks) {
                    if(book.id == item.id) book.addedToLibrary = true
                }
            }

            // Both states set the icon explicitly because the holder may be reused from a row in
            // the opposite state.
            if(book.addedToLibrary) v.findViewById<ImageView>(R.id.save_book_img_view).setImageResource(R.drawable.ic_add_success)
            else v.findViewById<ImageView>(R.id.save_book_img_view).setImageResource(R.drawable.ic_save_book)

            v.findViewById<ImageView>(R.id.save_book_img_view).setOnClickListener {
                // The callback runs before the toggle, so it sees the pre-tap state: false when
                // saving, true when removing.
                callback.saveOrRemoveBook(book)
                book.addedToLibrary = !book.addedToLibrary
                if(book.addedToLibrary) v.findViewById<ImageView>(R.id.save_book_img_view).setImageResource(R.drawable.ic_add_success)
                else  v.findViewById<ImageView>(R.id.save_book_img_view).setImageResource(R.drawable.ic_save_book)
            }

            // Only the cover image navigates; tapping elsewhere in the row does nothing.
            v.findViewById<ImageView>(R.id.book_image_view).setOnClickListener { callback.navigateToBookDetailPage(book) }
        }
    }
}
