package com.telvolix.home.fragment

import android.os.Bundle

class DownloadAnalyticsParams(
    private val listener: DownloadListener
) : (Bundle) -> Unit {
    /**
     * Fills the "book_download" event with the user's email and the book id.
     */
    override fun invoke(data: Bundle) {
        with(listener.fragment) {
            data.putString("email", pref.userEmail)
            data.putString("book_id", book.id.toString())
        }
    }
}
