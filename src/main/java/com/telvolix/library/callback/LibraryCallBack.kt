/*
 * Navigation actions that library adapters and helpers hand off to whatever implements this
 * interface.
 */
package com.telvolix.library.callback

import com.telvolix.home.model.Book

interface LibraryCallBack {
    fun navigateToBookReader(book: Book)

    fun moveToExploreTab()

    fun navigateToBookDetail(book: Book)

    fun navigateToAuthorPage(authorId: Int, authorName: String)
}
