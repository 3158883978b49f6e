/*
 * Fills the analytics bundle for a finished download with the user's email from pref and the
 * fragment's book id, stored as a string.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import com.telvolix.util.BOOK_ID_PARAM
import com.telvolix.util.EMAIL_PARAM

class DownloadAnalyticsParams(
    private val listener: DownloadListener
) : (Bundle) -> Unit {
    override fun invoke(data: Bundle) {
        with(listener.fragment) {
            data.putString(EMAIL_PARAM, pref.userEmail)
            data.putString(BOOK_ID_PARAM, book.id.toString())
        }
    }
}
