/*
 * Declares what the landing host must handle: opening a book in the reader, opening a titled web
 * page, logout, and two navigation clicks.
 */
package com.telvolix.account.callback

import com.telvolix.home.model.Book

interface LandingCallback {
    fun onOpenReader(readerPath: String, book : Book)
    fun onLogout()
    fun onHomePageClickedAgain()
    fun onMoveToExploreClicked()
    fun onOpenWebView(
        url: String,
        title: String,
    )
}
