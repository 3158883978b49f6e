/*
 * Repository that serves the home screen by joining a home-page API, library and account services,
 * and two local DAOs. Home sections always reach callers as rows read back from HomeDao: the
 * network copy is first saved there, then re-read. Download records move between two BookDao
 * tables, keyed by the user's email. Most other methods hand one call straight to one service or
 * DAO and return its result unchanged.
 */
package com.telvolix.repo

import android.content.Context

import com.telvolix.account.model.EditNotificationReq
import com.telvolix.home.model.AppRatingReq
import com.telvolix.home.model.BannerClickReq
import com.telvolix.home.model.Book
import com.telvolix.home.model.SaveBookReq
import com.telvolix.home.model.SectionResp
import com.telvolix.model.DataUIModel
import com.telvolix.repo.local.BookDao
import com.telvolix.repo.local.HomeDao
import com.telvolix.repo.remote.AccountApiService
import com.telvolix.repo.remote.HomeApiService
import com.telvolix.repo.remote.LibraryApiService
import com.telvolix.util.processNetworkError
import com.telvolix.util.toNewDownloadedBook

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

class HomeRepository(
    private val apiService: HomeApiService,
    private val libraryService: LibraryApiService,
    private val accountService: AccountApiService,
    private val homeDao: HomeDao,
    private val bookDao: BookDao,
    private val context: Context,
) {

    // Emits the cached sections first, then refreshed ones; on failure falls back to the cache with the error.
    fun getHomePageData() = flow { emit(getSectionRespFromDb(null)) }.onCompletion {
        // onCompletion runs after the cached value has been sent. The catch below sits downstream
        // of it, so a failure inside getHomePageInfo is turned into a second cached emission that
        // carries the error.
        emit(getHomePageInfo())
    }.catch { emit(getSectionRespFromDb(it)) }

    /**
     * Saves only when the response has data. If data is null, the old cache comes back with no
     * error attached.
     */
    private suspend fun getHomePageInfo(): DataUIModel<SectionResp> {
        val resp = apiService.getHomePageInfo()
        resp.data?.let { homeDao.saveSectionResp(it) }
        return getSectionRespFromDb(null)
    }

    /**
     * New-table rows are inserted before the old rows are deleted, so an insert that throws leaves
     * the old records in place. The delete call takes no email, unlike the read.
     */
    suspend fun migrateFromDownloadBooksToNewDownloadBooks(email: String) {
        val oldBooks = bookDao.getAllDownloadBooks(email)
        val newBooks = oldBooks.map { it.toNewDownloadedBook() }
        bookDao.addAllBooksToNewDownload(newBooks)
        bookDao.deleteAllDownloadedBooks()
    }


    suspend fun addBook(book: Book) = bookDao.addBook(book)

    /**
     * The email is stored with the book through the conversion to the new download model.
     */
    suspend fun addBookToDownload(book: Book, email: String) =
        bookDao.addBookToNewDownload(book.toNewDownloadedBook(email))

    suspend fun deleteDownloadedBookFromDb(bookId: Int) = bookDao.deleteNewDownloadBook(bookId)

    suspend fun saveBookToLibrary(req: SaveBookReq) = apiService.saveBookToLibrary(req)

    suspend fun getBooksByAuthor(authorId: Int) = apiService.getBooksByAuthor(authorId)

    suspend fun getAuthorBooksExceptBook(authorId: Int, bookId: Int) =
        apiService.getAuthorBooksExceptBook(authorId, bookId)

    suspend fun getRelatedBooks(bookId: Int) = apiService.getRelatedBooks(bookId)

    suspend fun getBookGenres(bookId: Int) = apiService.getBookGenres(bookId)

    suspend fun removeBookFromLibrary(bookId: Int) = libraryService.deleteBookFromLibrary(bookId)

    suspend fun deleteBookFromDb(bookId: Int) = bookDao.deleteBook(bookId)

    suspend fun getBooksInSection(sectionId: Int) = apiService.getBooksInSection(sectionId)

    suspend fun editDeviceAndNotifications(req: EditNotificationReq) =
        accountService.editDeviceAndNotifications(req)

    suspend fun getSectionBySectionId(sectionId: String) = apiService.getSectionBySectionId(sectionId)

    suspend fun downloadBook(bookId: Int) = libraryService.downloadBook(bookId)

    suspend fun cacheBook(bookId: Int) = libraryService.cacheBook(bookId)

    suspend fun subscribeDownload() = apiService.subscribeDownload()

    suspend fun getBookById(bookId: String) = apiService.getBookById(bookId)

    suspend fun getUserMembershipLink() = accountService.getUserMembershipLink()

    suspend fun getAppRated() = apiService.getAppRated()

    /**
     * Wraps the flag in AppRatingReq before sending it.
     */
    suspend fun setAppRated(rated: Boolean) = apiService.setAppRated(AppRatingReq(rated))

    suspend fun getUserPlan() = apiService.getUserPlan()

    suspend fun getAppUpdate() = apiService.getAppUpdate()

    suspend fun billUser() = apiService.billUser()

    suspend fun bannerClick(req: BannerClickReq) = apiService.bannerClick(req)


    /**
     * The throwable is null on success paths and is passed through processNetworkError with the
     * context to fill the error field.
     */
    private suspend fun getSectionRespFromDb(throwable: Throwable?) =
        DataUIModel(data = homeDao.getSectionRespFromDb(), error = throwable.processNetworkError(context))

}
