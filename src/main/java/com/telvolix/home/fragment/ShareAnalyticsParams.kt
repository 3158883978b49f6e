/*
 * Fills the share event bundle with the user's email from the fragment's pref and the shared
 * book's id as a string.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import com.telvolix.util.BOOK_ID_PARAM
import com.telvolix.util.EMAIL_PARAM

class ShareAnalyticsParams(private val listener: ShareClickListener) : (Bundle) -> Unit {
    override fun invoke(data: Bundle) {
        with(listener.fragment) {
            data.putString(EMAIL_PARAM, pref.userEmail)
            // The id comes from the listener's book, not from the fragment's.
            data.putString(BOOK_ID_PARAM, listener.book.id.toString())
        }
    }
}
