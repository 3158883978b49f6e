/*
 * Supplies the book-rated event parameters as a callback that fills the given Bundle with the
 * user's email, the book id as text, and the rating read from the bar when it is invoked.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import com.telvolix.R
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.telvolix.util.BOOK_ID_PARAM
import com.telvolix.util.BOOK_RATE_PARAM
import com.telvolix.util.EMAIL_PARAM

class RateEventParams(private val listener: RateClickListener): (Bundle) -> Unit {
    override fun invoke(data: Bundle) {
        data.putString(EMAIL_PARAM, listener.fragment.pref.userEmail)
        data.putString(BOOK_ID_PARAM, listener.book.id.toString())
        data.putString(
            BOOK_RATE_PARAM,
            listener.fragment.view!!.findViewById<SimpleRatingBar>(R.id.book_rating).rating
                .toString()
        )
    }
}
