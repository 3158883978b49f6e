package com.telvolix.home.fragment

import android.os.Bundle

class ShareAnalyticsParams(private val listener: ShareClickListener) : (Bundle) -> Unit {
    override fun invoke(data: Bundle) {
        with(listener.fragment) {
            data.putString("email", pref.userEmail)
            // Uses the listener's book so the logged id matches the shared book.
            data.putString("book_id", listener.book.id.toString())
        }
    }
}
