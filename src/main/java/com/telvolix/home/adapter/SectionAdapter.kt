/*
 * Shows home-screen sections, each as a row with a title, an optional see-all link and a
 * horizontal RecyclerView of that section's books. Every bind builds a fresh HomeBookAdapter with
 * the shared HomeBookCallback and libraryBooks, submits the section's books to it, and attaches a
 * RecycledViewPool shared by all nested lists. Sections with no books stay in the list but are
 * collapsed to a hidden zero-size row. updateBookStatus lets a caller refresh one book in a given
 * nested adapter and then submit a replacement list.
 */
package com.telvolix.home.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.telvolix.R
import com.telvolix.home.callback.HomeBookCallback
import com.telvolix.home.callback.SectionCallback
import com.telvolix.home.model.Book
import com.telvolix.home.model.SectionBooks

class SectionAdapter(private val callBack: HomeBookCallback, val sectionCallback: SectionCallback, private val libraryBooks: List<Book>?) : ListAdapter<SectionBooks, SectionAdapter.ViewHolder>(SectionDiffCallback()) {

    /**
     * There is one pool per SectionAdapter, and it is handed to every nested book list. Book cell
     * views scrolled away in one section can then be reused by another section.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.section_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * The nested adapter is first notified that the item at position changed, with book as the
     * payload. Then books is submitted, and ListAdapter diffs it against the current list.
     */
    fun updateBookStatus(bookAdapter: HomeBookAdapter, book: Book, position: Int, books: List<Book>){
        Log.e("Reached", "here ooo")
        bookAdapter.notifyItemChanged(position, book)
        bookAdapter.submitList(books)
    }

    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {

        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        fun bind(section: SectionBooks) {
            val bookList = v.findViewById<RecyclerView>(R.id.book_list)
            val linearLayoutManager =
                LinearLayoutManager(bookList.context, RecyclerView.HORIZONTAL, false)

            // Both branches set visibility and layout params because view holders are recycled. A
            // holder collapsed for an empty section must be restored when it is rebound to a
            // section that has books.
            if (section.books.isNullOrEmpty()){
                itemView.visibility = View.GONE
                itemView.layoutParams = ConstraintLayout.LayoutParams(0, 0)
            } else {
                itemView.visibility = View.VISIBLE
                itemView.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // At 15 or more books, the see-all link is shown and wired to sectionCallback. At
                // 14 or fewer it is hidden, and no listener is set.
                if (section.books?.size!! >= 15){
                    v.findViewById<TextView>(R.id.see_all_text).visibility = View.VISIBLE
                    v.findViewById<TextView>(R.id.see_all_text).setOnClickListener {
                        sectionCallback.seeAllBooksForSection(section)
                    }
                } else v.findViewById<TextView>(R.id.see_all_text).visibility = View.GONE
                v.findViewById<TextView>(R.id.section_title_text).text = section.title
                bookList.layoutManager = linearLayoutManager
                // A new adapter is created on every bind. Any HomeBookAdapter reference a caller
                // passes to updateBookStatus therefore belongs only to the most recent binding of
                // that row.
                val homeBookAdapter =
                    HomeBookAdapter(callBack, libraryBooks)
                bookList.adapter = homeBookAdapter
                homeBookAdapter.submitList(section.books)
                bookList.setRecycledViewPool(viewPool)
            }

        }
    }
}
