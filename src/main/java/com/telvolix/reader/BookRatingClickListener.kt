/*
 * Handles a tap on the reader's rating control. It sets the fragment's noThanks flag, then sends
 * the book id and the book_rate bar's star value through rateBook. Last, it logs BOOK_RATED_EVENT
 * with the user's email, the book id and the rating as strings.
 */
package com.telvolix.reader

import android.view.View
import com.telvolix.R
import com.telvolix.library.model.RateBookReq
import com.telvolix.util.BOOK_ID_PARAM
import com.telvolix.util.BOOK_RATED_EVENT
import com.telvolix.util.BOOK_RATE_PARAM
import com.telvolix.util.EMAIL_PARAM
import com.telvolix.util.logTelvolixEvent
import com.iarcuschin.simpleratingbar.SimpleRatingBar

class BookRatingClickListener(private val readerFragment: ReaderFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        readerFragment.noThanks = true
        // The rating comes from the fragment's view, so view!! throws if the tap arrives after
        // that view is gone.
        readerFragment.rateBook(RateBookReq(
            readerFragment.book.id,
            readerFragment.view!!.findViewById<SimpleRatingBar>(R.id.book_rate)
                .rating
        ))
        readerFragment.activity.logTelvolixEvent(BOOK_RATED_EVENT) {
            it.putString(EMAIL_PARAM, readerFragment.pref.userEmail)
            it.putString(BOOK_ID_PARAM, readerFragment.book.id.toString())
            // The bar is read a second time, not reused from the request above.
            it.putString(
                BOOK_RATE_PARAM,
                readerFragment.view!!.findViewById<SimpleRatingBar>(R.id.book_rate)
                    .rating.toString()
            )
        }
    }
}
