package com.telvolix.home.fragment

import android.os.Bundle
import com.telvolix.R
import com.iarcuschin.simpleratingbar.SimpleRatingBar

/**
 * Fills the "book_rated" event bundle. The rating is read from the fragment's view when invoked,
 * so that view must exist.
 */
class RateEventParams(private val listener: RateClickListener): (Bundle) -> Unit {
    override fun invoke(data: Bundle) {
        data.putString("email", listener.fragment.pref.userEmail)
        data.putString("book_id", listener.book.id.toString())
        data.putString(
            "book_rate",
            listener.fragment.view!!.findViewById<SimpleRatingBar>(R.id.book_rating).rating
                .toString()
        )
    }
}
