package com.telvolix.library.callback

import com.telvolix.home.model.Book

/**
 * Utility class to handle navigation and tab management logic.
 *
 * @property callBack Interface to handle navigation and tab actions.
 */
class LibraryUtilClass(private val callBack: LibraryCallBack) {

    /**
     * Navigates to the detail screen of a specific book.
     *
     * @param book The book to be displayed in the detail screen.
     */
    fun navigateToBookDetail(book: Book) {
        // Forwards unchanged; this class keeps no state and does no checks.
        callBack.navigateToBookDetail(book)
    }

    /**
     * Navigates to the page of a specific author.
     *
     * @param authorId The ID of the author to be displayed.
     * @param authorName The name of the author to be displayed.
     */
    fun navigateToAuthorPage(authorId: Int, authorName: String) {
        // The id and name are passed as given, with no lookup or validation.
        callBack.navigateToAuthorPage(authorId, authorName)
    }

    /**
     * Opens the explore tab and navigates to the explore section.
     */
    fun openExploreTab() {
        // Maps to moveToExploreTab despite the different name.
        callBack.moveToExploreTab()
    }
}
