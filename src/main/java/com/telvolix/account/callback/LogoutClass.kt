/*
 * Wraps a LandingCallback and forwards each call to it unchanged; onHomePageClickedAgain is the
 * one callback method it does not expose.
 */
package com.telvolix.account.callback

import com.telvolix.home.model.Book

class LogoutClass(private val callback: LandingCallback) {

    fun logout() {
        callback.onLogout()
    }

    fun openReader(readerPath: String, book: Book) {
        callback.onOpenReader(readerPath, book)
    }

    fun openWebView(url: String, title: String) {
        callback.onOpenWebView(url, title)
    }

    fun onMoveToExplore() {
        callback.onMoveToExploreClicked()
    }
}
