/*
 * Binds Book items into book_list_item cells for the horizontal lists built by SectionAdapter,
 * with ListAdapter diffing through BookDiffCallback. Each bind shows title, author, thumbnail and
 * rating, and marks the book as saved if its id appears in the libraryBooks list passed in. The
 * save icon toggles through HomeBookCallback.saveOrRemoveBook and flips the flag stored on the
 * Book object itself. Because the flag lives on that object, the toggled state survives rebinding
 * the same instance.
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
import com.telvolix.home.callback.HomeBookCallback
import com.telvolix.home.model.Book
import com.telvolix.util.loadImageWithGlide
import com.iarcuschin.simpleratingbar.SimpleRatingBar

class HomeBookAdapter(val callback: HomeBookCallback, private val libraryBooks: List<Book>?) : ListAdapter<Book, HomeBookAdapter.ViewHolder>(BookDiffCallback()){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.book_list_item, parent, false)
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
            // An empty or null rating maps to 0 stars. Any other text is converted with toFloat,
            // so "4" shows four stars.
            if(book.rating.isNullOrEmpty()){
                v.findViewById<SimpleRatingBar>(R.id.book_rating).rating = 0f
            } else {
                v.findViewById<SimpleRatingBar>(R.id.book_rating).rating = book.rating!!.toFloat()
            }

            // A match sets addedToLibrary to true but nothing here clears it. A book that is
            // absent from libraryBooks therefore keeps its existing flag.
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
            // saveOrRemoveBook sees the flag before it is inverted. The icon is then redrawn from
            // the new value, so a tap on an unsaved book shows ic_add_success.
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
