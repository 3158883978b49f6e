package com.telvolix.reader

import android.view.View
import com.telvolix.R
import com.telvolix.library.model.RateBookReq
import com.telvolix.util.logTelvolixEvent
import com.iarcuschin.simpleratingbar.SimpleRatingBar

class BookRatingClickListener(private val readerFragment: ReaderFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        readerFragment.noThanks = true
        // Throws if the fragment's view is gone; sends the bar's current rating with the book id.
        readerFragment.rateBook(RateBookReq(
            readerFragment.book.id,
            readerFragment.view!!.findViewById<SimpleRatingBar>(R.id.book_rate)
                .rating
        ))
        readerFragment.activity.logTelvolixEvent("book_rated") {
            it.putString("email", readerFragment.pref.userEmail)
            // Event values are strings, so the id and rating are converted.
            it.putString("book_id", readerFragment.book.id.toString())
            it.putString(
                "book_rate",
                readerFragment.view!!.findViewById<SimpleRatingBar>(R.id.book_rate)
                    .rating.toString()
            )
        }
    }
}
