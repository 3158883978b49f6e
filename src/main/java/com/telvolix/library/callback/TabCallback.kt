/*
 * Hook called when a row is long-pressed, to show that book's detail dialog.
 */
package com.telvolix.library.callback

import com.telvolix.home.model.Book

interface TabCallback {
    fun showBookDetailDialog(book: Book)
}
