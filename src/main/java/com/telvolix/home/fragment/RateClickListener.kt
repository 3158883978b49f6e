/*
 * Handles a tap by rating the book with the rating bar's current value. It then refreshes the
 * star-count label from that value and logs a rated event whose parameters RateEventParams builds.
 */
package com.telvolix.home.fragment

import android.view.View
import android.widget.TextView
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.library.model.RateBookReq
import com.telvolix.util.BOOK_RATED_EVENT
import com.telvolix.util.logTelvolixEvent
import com.iarcuschin.simpleratingbar.SimpleRatingBar

class RateClickListener(val fragment: BookDetailFragment, val book: Book): View.OnClickListener {
    override fun onClick(view: View?) {
        // The fragment's view must exist when the click arrives, or each view!! throws.
        fragment.rateBook(RateBookReq(book.id, fragment.view!!.findViewById<SimpleRatingBar>(R.id.book_rating).rating))
        fragment.view!!.findViewById<TextView>(R.id.star_count).text = fragment.handleStarCount(fragment.view!!.findViewById<SimpleRatingBar>(R.id.book_rating).rating.toString())
        fragment.activity.logTelvolixEvent(BOOK_RATED_EVENT, RateEventParams(this))
    }
}
