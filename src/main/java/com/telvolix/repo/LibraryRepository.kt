/*
 * Serves the user's library and downloaded books from a local book store, refreshing the library
 * from the remote service. Ratings, author lookups and deletions go straight to that service.
 * Every library list is read back from the store, so callers always get stored rows rather than
 * raw API responses.
 */
package com.telvolix.repo

import android.content.Context
import com.telvolix.home.model.Book
import com.telvolix.library.model.RateBookReq
import com.telvolix.model.ListUIModel
import com.telvolix.repo.local.BookDao
import com.telvolix.repo.remote.LibraryApiService
import com.telvolix.util.processNetworkError
import com.telvolix.util.toBook
import com.telvolix.util.toLibraryBook
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

class LibraryRepository constructor(
    private val apiService: LibraryApiService,
    private val bookDao: BookDao,
    private val context: Context
) {

    /**
     * Emits up to two lists: first the stored books with no error, then the store after the API
     * refresh. The catch sits after onCompletion, so it also covers a failed refresh, and it emits
     * the stored books with an error message.
     */
    fun getLibraryBooks(): Flow<ListUIModel<Book>> = flow {
        emit(getBooksFromDb(null))
    }.onCompletion {
        emit(getLibraryBooksFromApi())
    }.catch {
        emit(getBooksFromDb(it))
    }

    suspend fun deleteBookFromLibrary(bookId: Int) = apiService.deleteBookFromLibrary(bookId)

    suspend fun deleteDownloadedBookFromDb(bookId: Int) {
        bookDao.deleteNewDownloadBook(bookId)
    }

    suspend fun deleteBookFromLibraryDb(bookId: Int) {
        bookDao.deleteBook(bookId)
    }

    suspend fun getAuthorById(authorId: Int) = apiService.getAuthorById(authorId)

    suspend fun rateBook(rateBookReq: RateBookReq) = apiService.rateBook(rateBookReq)

    suspend fun getUserRatingForBook(bookId: Int) = apiService.getUserRatingForBook(bookId)

    private suspend fun getLibraryBooksFromApi(): ListUIModel<Book> {
        val booksResp = apiService.getLibraryBooks()
        // A null list leaves the store untouched, an empty one clears it, and otherwise each book
        // is mapped and added.
        booksResp.list?.apply {
            if (this.isEmpty()) {
                bookDao.deleteAllBooks()
            } else {
                val libraryBooks = this.map { it.toLibraryBook() }
                bookDao.addAllBooks(libraryBooks)
            }
        }
        return getBooksFromDb(null)
    }

    private suspend fun getBooksFromDb(throwable: Throwable?): ListUIModel<Book> {
        val bookList =  bookDao.getAllBooks()
        // The message comes from processNetworkError on the throwable, which is null on the
        // success paths.
        val errMessage = throwable.processNetworkError(context)
        return ListUIModel(list = bookList, error = errMessage)
    }

    /**
     * Converts each stored download for this email with toBook, keeping the store's order.
     */
    suspend fun getDownloadedBooks(email: String): List<Book> {
        val books = mutableListOf<Book>()
        val downloadedBooks = bookDao.getAllNewDownloadBooks(email)
        downloadedBooks.forEach {
            books.add(it.toBook())
        }
        return books
    }

}
