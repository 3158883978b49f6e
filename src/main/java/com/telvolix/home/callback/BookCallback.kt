package com.telvolix.home.callback

import com.telvolix.home.model.Book

/**
 * What a book card asks of its screen: save or remove the book, or open its detail page.
 */
interface BookCallback {
    fun saveOrRemoveBook(book: Book)
    fun navigateToBookDetailPage(book: Book)
}
