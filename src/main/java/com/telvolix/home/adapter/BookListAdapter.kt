/*
 * Binds Book items into book_detail_list_item rows for a RecyclerView, with ListAdapter diffing
 * submitted lists through BookDiffCallback. Each bind fills title, author, thumbnail and rating,
 * then marks the book as saved when its id matches a book in the libraryBooks list given at
 * construction. Taps on the save icon and the cover image go to BookCallback. A save tap asks the
 * callback to save or remove the book, then flips the book's own addedToLibrary flag so the icon
 * updates without a new list being submitted.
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

class BookListAdapter(val callback: BookCallback, private val libraryBooks: List<Book>?) : ListAdapter<Book, BookListAdapter.ViewHolder>(BookDiffCallback()){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.book_detail_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
        fun bind(book: Book, position: Int) {
            v.findViewById<TextView>(R.id.book_title_text).text = book.name
            v.findViewById<TextView>(R.id.book_author_text).text = book.author
            loadImageWithGlide(v.findViewById(R.id.book_image_view), book.thumbnail)
            // A null or empty rating shows zero stars. Otherwise the text is parsed as a float, so
            // "3.5" gives three and a half stars.
            if(book.rating.isNullOrEmpty()){
                v.findViewById<SimpleRatingBar>(R.id.book_rating).rating = 0f
            } else {
                v.findViewById<SimpleRatingBar>(R.id.book_rating).rating = book.rating!!.toFloat()
            }

            // This scan only ever sets the flag to true. A book whose id is not found keeps
            // whatever flag its Book object already carries, including one set by an earlier tap.
            if (!libraryBooks.isNullOrEmpty()){
                for (item in libraryBooks){
                    if (book.id == item.id){
                        book.addedToLibrary = true
                    }
                }
            }
            if (book.addedToLibrary) {
                v.findViewById<ImageView>(R.id.save_book_img_view).setImageResource(R.drawable.ic_add_success)
            } else {
                v.findViewById<ImageView>(R.id.save_book_img_view).setImageResource(R.drawable.ic_save_book)
            }
            // The callback runs before the flag flips, so it receives the book in its pre-tap
            // state. A saved book is passed while its flag is still true, and then it switches to
            // false.
            v.findViewById<ImageView>(R.id.save_book_img_view).setOnClickListener {
                callback.saveOrRemoveBook(book)
                book.addedToLibrary = !book.addedToLibrary
                if (book.addedToLibrary) {
                    v.findViewById<ImageView>(R.id.save_book_img_view).setImageResource(R.drawable.ic_add_success)
                } else {
                    v.findViewById<ImageView>(R.id.save_book_img_view).setImageResource(R.drawable.ic_save_book)
                }
            }

            v.findViewById<ImageView>(R.id.book_image_view).setOnClickListener {
                callback.navigateToBookDetailPage(book)
            }
        }
    }
}
