/*
 * Turns repository calls into LiveData states for the UI, with one MutableLiveData holder per
 * operation. Each public getter starts a private do* method and returns the holder that method
 * posts to. Every later call of the same getter therefore reports into the object an observer
 * already holds. Each do* launches a coroutine in viewModelScope and often posts an isLoading
 * model first. It then awaits a repository call and posts either the data or the message
 * processNetworkError builds from whatever Throwable was thrown. Some operations also update
 * stored books, the stored user or SharedPref values, and user-detail updates run one at a time
 * under a Mutex.
 */
package com.telvolix.home

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telvolix.account.model.EditNotificationReq
import com.telvolix.account.model.UpdateUserDetailReq
import com.telvolix.auth.model.UserData
import com.telvolix.explore.model.BooksInSection
import com.telvolix.home.model.AppRatingResp
import com.telvolix.home.model.AppUpdateResp
import com.telvolix.home.model.Author
import com.telvolix.home.model.BannerClickReq
import com.telvolix.home.model.BillResp
import com.telvolix.home.model.Book
import com.telvolix.home.model.SaveBookReq
import com.telvolix.home.model.SectionResp
import com.telvolix.home.model.UserPlanResp
import com.telvolix.home.model.UserStatus
import com.telvolix.library.model.BookRating
import com.telvolix.library.model.RateBookReq
import com.telvolix.model.DataUIModel
import com.telvolix.model.GenericUIModel
import com.telvolix.model.ListUIModel
import com.telvolix.repo.AccountRepository
import com.telvolix.repo.HomeRepository
import com.telvolix.repo.LibraryRepository
import com.telvolix.repo.ReaderRepository
import com.telvolix.repo.ReviewRepository
import com.telvolix.review.model.Review
import com.telvolix.review.model.ReviewHelpfulReq
import com.telvolix.review.model.ReviewResp
import com.telvolix.util.SharedPref
import com.telvolix.util.dateToTelvolixStyleFormatter
import com.telvolix.util.processNetworkError
import com.telvolix.util.toUserData
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The Application is needed because every error branch passes getApplication() to
 * processNetworkError. repo, libraryRepo and pref are internal rather than private, so other code
 * in the module can reach them.
 */
class HomeViewModel(
    application: Application,
    internal val repo: HomeRepository,
    internal val libraryRepo: LibraryRepository,
    private val acctRepo: AccountRepository,
    private val reviewRepo: ReviewRepository,
    private val readerRepo: ReaderRepository,
    internal val pref: SharedPref
) : AndroidViewModel(application) {


    /**
     * Internal, unlike most holders in this class. getHomePageInfo returns it, but doGetHomeInfo
     * posts nothing to it directly and only runs loadHomeInfo in a coroutine.
     */
    internal val homeUI = MutableLiveData<DataUIModel<SectionResp>>()
    /**
     * Each call starts a fresh load but returns the same holder, so an observer attached on the
     * first call also receives the results of later calls. Nothing is reused from an earlier load.
     */
    fun getHomePageInfo(): LiveData<DataUIModel<SectionResp>> {

        doGetHomeInfo()
        return homeUI
    }


    /**
     * Shared by saveBookToLibrary and addBook, so an observer of one also receives the other's
     * outcome, such as the "Book Download" message posted by addBook.
     */
    private val saveBookUI = MutableLiveData<GenericUIModel>()

    fun saveBookToLibrary(book: Book): LiveData<GenericUIModel> {
        doSaveBookToLibrary(book)
        return saveBookUI
    }


    private val authorBooksUI = MutableLiveData<ListUIModel<Book>>()
    fun getBooksByAuthor(authorId: Int): LiveData<ListUIModel<Book>> {

        doGetBooksByAuthor(authorId)
        return authorBooksUI
    }

    private val authorBooksExceptBookUI = MutableLiveData<ListUIModel<Book>>()
    /**
     * Both ids go unchanged to repo.getAuthorBooksExceptBook, and a loading state is posted first,
     * unlike in the plain author list.
     */
    fun getAuthorBooksExceptBook(authorId: Int, bookId: Int): LiveData<ListUIModel<Book>> {

        doGetAuthorBooksExceptBook(authorId, bookId)
        return authorBooksExceptBookUI
    }

    private val relatedBooksUI = MutableLiveData<ListUIModel<Book>>()
    fun getRelatedBooks(bookId: Int): LiveData<ListUIModel<Book>> {

        doGetRelatedBooks(bookId)
        return relatedBooksUI
    }

    private val bookGenresUI = MutableLiveData<ListUIModel<String>>()

    /**
     * Genres arrive as plain strings and are posted as a ListUIModel, with a loading state first.
     */
    fun getBookGenres(bookId: Int): LiveData<ListUIModel<String>> {

        doGetBookGenres(bookId)
        return bookGenresUI
    }


    /**
     * Receives the fixed message "Delete" on success, and only after both repository steps in
     * doRemoveFromLibrary have returned.
     */
    private val removeFromLibraryUI = MutableLiveData<GenericUIModel>()

    fun removeBookFromLibrary(bookId: Int): LiveData<GenericUIModel> {

        doRemoveFromLibrary(bookId)
        return removeFromLibraryUI
    }

    /**
     * Success posts the fixed text "device info uploaded", with no loading state before it.
     */
    private val editDeviceUI = MutableLiveData<GenericUIModel>()

    fun editDeviceAndNotification(req: EditNotificationReq): LiveData<GenericUIModel> {

        doEditDevice(req)
        return editDeviceUI
    }

    /**
     * Holds one BooksInSection object per request, while sectionBySectionUI below holds a flat
     * list of books.
     */
    private val booksInSectionUI = MutableLiveData<DataUIModel<BooksInSection>>()
    fun getBooksInSection(sectionId: Int): LiveData<DataUIModel<BooksInSection>> {

        doGetBooksInSection(sectionId)
        return booksInSectionUI

    }

    private val sectionBySectionUI = MutableLiveData<ListUIModel<Book>>()
    /**
     * The id is a String because it can carry several ids joined by "&"; doGetSectionBySectionId
     * reshapes it before sending.
     */
    fun getSectionBySectionId(sectionId: String): LiveData<ListUIModel<Book>> {

        doGetSectionBySectionId(sectionId)
        return sectionBySectionUI
    }

    /**
     * Internal like homeUI. getLibraryBooks returns it, while doGetLibraryBooks only runs
     * loadLibraryBooks in a coroutine.
     */
    internal val libraryBooksUI = MutableLiveData<ListUIModel<Book>>()
    fun getLibraryBooks(): LiveData<ListUIModel<Book>> {

        doGetLibraryBooks()

        return libraryBooksUI

    }

    private val downloadUI = MutableLiveData<GenericUIModel>()
    /**
     * Success sets downloaded on the passed Book itself, so the caller's object changes as well as
     * the posted state.
     */
    fun downloadBook(book: Book): LiveData<GenericUIModel> {

        doDownloadBook(book)

        return downloadUI

    }

    private val cacheBookUI = MutableLiveData<GenericUIModel>()
    /**
     * No loading state is posted, so the holder only ever gets the returned message or an error.
     */
    fun cacheBook(bookId: Int): LiveData<GenericUIModel> {

        doCacheBook(bookId)
        return cacheBookUI
    }

    private val subscribeUI = MutableLiveData<GenericUIModel>()

    /**
     * Starts doSubscribeDownload, whose results are posted to subscribeUI.
     */
    fun subscribeDownload(): LiveData<GenericUIModel> {

        doSubscribeDownload()
        return subscribeUI
    }

    /**
     * Takes a String id, unlike most book lookups here, which take Int.
     */
    private val bookByIdUI = MutableLiveData<DataUIModel<Book>>()
    fun getBookById(bookId: String): LiveData<DataUIModel<Book>> {

        doGetBookById(bookId)
        return bookByIdUI
    }

    private val userMemberLinkUI = MutableLiveData<GenericUIModel>()
    /**
     * The link comes back in the message field of GenericUIModel, not as data, after a loading
     * state.
     */
    fun getUserMembershipLink(): LiveData<GenericUIModel> {

        doGetUserMembershipLink()
        return userMemberLinkUI
    }

    private val authorUI = MutableLiveData<DataUIModel<Author>>()

    fun getAuthorById(authorId: Int): LiveData<DataUIModel<Author>> {

        doGetAuthorById(authorId)
        return authorUI
    }

    /**
     * Reading and writing the rated flag use separate holders, so observing getAppRated never
     * reports the outcome of setAppRated.
     */
    private val getAppRatedUI = MutableLiveData<DataUIModel<AppRatingResp>>()

    fun getAppRated(): LiveData<DataUIModel<AppRatingResp>> {

        doGetAppRated()
        return getAppRatedUI
    }

    private val setAppRatedUI = MutableLiveData<GenericUIModel>()

    fun setAppRated(rated: Boolean): LiveData<GenericUIModel> {

        doSetAppRated(rated)
        return setAppRatedUI
    }

    /**
     * Holds only the returned message. The rating itself is read through getUserRatingForBook,
     * whose holder is separate.
     */
    private val rateBookUI = MutableLiveData<GenericUIModel>()

    fun rateBook(rateBookReq: RateBookReq): LiveData<GenericUIModel> {

        doRateBook(rateBookReq)
        return rateBookUI
    }

    private val getUserRatingForBookUI = MutableLiveData<DataUIModel<BookRating>>()

    fun getUserRatingForBook(bookId: Int): LiveData<DataUIModel<BookRating>> {

        doGetUserRatingForBook(bookId)
        return getUserRatingForBookUI
    }

    /**
     * Success posts the request name followed by " update", e.g. "phone update" for a request
     * whose name is "phone".
     */
    private val updateDetailUI = MutableLiveData<GenericUIModel>()

    fun updateUserDetail(req: UpdateUserDetailReq): LiveData<GenericUIModel> {

        doUpdateUserDetail(req)
        return updateDetailUI
    }

    private val getUserDetailsUI = MutableLiveData<DataUIModel<UserData>>()
    fun getUserDetails(): LiveData<DataUIModel<UserData>> {

        doGetUserDetails()
        return getUserDetailsUI
    }

    /**
     * Declared here but returned by deleteBookFromDownload further down.
     */
    private val deleteBookUI = MutableLiveData<GenericUIModel>()

    /**
     * Downloaded books are looked up by the stored user email. An empty or null result is posted
     * as an empty list rather than as an error.
     */
    private val downloadedBooksUI = MutableLiveData<ListUIModel<Book>>()

    fun getDownloadedBooks(): LiveData<ListUIModel<Book>> {

        doGetDownloadedBooks()
        return downloadedBooksUI
    }

    private val userPlanUI = MutableLiveData<DataUIModel<UserPlanResp>>()

    fun getUserPlan(): LiveData<DataUIModel<UserPlanResp>> {


        doGetUserPlan()
        return userPlanUI
    }

    private val appUpdateUI = MutableLiveData<DataUIModel<AppUpdateResp>>()

    fun getAppUpdate(): LiveData<DataUIModel<AppUpdateResp>> {

        doGetAppUpdate()
        return appUpdateUI
    }

    /**
     * billUser posts a loading state before the BillResp data, while getAppUpdate above posts only
     * the result.
     */
    private val billUserUI = MutableLiveData<DataUIModel<BillResp>>()
    fun billUser(): LiveData<DataUIModel<BillResp>> {

        doBillUser()
        return billUserUI

    }

    /**
     * Marks the book downloaded, hands it to repo.addBookToDownload with the stored email, then
     * posts to saveBookUI, the same holder saveBookToLibrary uses. No loading state is posted
     * first.
     */
    fun addBook(book: Book) {
        viewModelScope.launch {
            try {
                // Set before the repository call, so the flag stays true on the caller's Book even
                // when addBookToDownload throws.
                book.downloaded = true
                val email = pref.userEmail
                // A missing stored email is replaced by an empty string instead of stopping the
                // call.
                repo.addBookToDownload(book, email ?: "")
                saveBookUI.postValue(GenericUIModel(message = "Book Download"))


            } catch (throwable: Throwable) {
                val errMsg = processNetworkError(throwable, getApplication())
                saveBookUI.postValue(GenericUIModel(error = errMsg))
            }
        }
    }

    /**
     * Runs doDeleteBookDb, which calls only repo.deleteDownloadedBookFromDb. The outcome arrives
     * as "Deleted" or an error on deleteBookUI.
     */
    fun deleteBookFromDownload(bookId: Int): LiveData<GenericUIModel> {
        doDeleteBookDb(bookId)
        return deleteBookUI
    }

    private val getReviewsUI = MutableLiveData<DataUIModel<ReviewResp>>()
    fun getReviews(bookId: Int): LiveData<DataUIModel<ReviewResp>> {

        doGetReviews(bookId)
        return getReviewsUI
    }

    private val reviewHelpfulUI = MutableLiveData<DataUIModel<Review>>()
    fun reviewHelpful(req: ReviewHelpfulReq): LiveData<DataUIModel<Review>> {

        doReviewHelpful(req)
        return reviewHelpfulUI
    }

    /**
     * Nothing is returned or posted here, so the UI never learns whether the click was recorded.
     */
    fun bannerClick(req: BannerClickReq) {

        viewModelScope.launch {
            try {
                repo.bannerClick(req)
            } catch (throwable: Throwable) {
                val errMsg = processNetworkError(throwable, getApplication())
                // Failures are only logged under the tag "Banner Click Error", and a null error
                // message is logged as an empty string.
                Log.e("Banner Click Error", errMsg ?: "")

            }
        }
    }


    private val userStatusUI = MutableLiveData<DataUIModel<UserStatus>>()
    /**
     * The status comes from readerRepo, and this is the only operation in the class that uses it.
     */
    fun getUserStatusForBook(bookId: Int): LiveData<DataUIModel<UserStatus>> {

        doGetUserStatus(bookId)
        return userStatusUI
    }

    private fun doGetUserStatus(bookId: Int) {
        viewModelScope.launch {
            // A loading state is posted before the call. postValue dispatches on the main thread,
            // so if the result is posted before that dispatch runs, observers see only the result.
            userStatusUI.postValue(DataUIModel(isLoading = true))
            try {
                val resp = readerRepo.getUserStatus(bookId)
                userStatusUI.postValue(DataUIModel(data = resp.data))

            } catch (throwable: Throwable) {

                val errMsg = processNetworkError(throwable, getApplication())
                userStatusUI.postValue(DataUIModel(error = errMsg))
            }
        }
    }

    /**
     * Removes the downloaded record through deleteDownloadedBookFromDb alone; compare
     * doRemoveFromLibrary, which also calls repo.removeBookFromLibrary.
     */
    private fun doDeleteBookDb(
        bookId: Int
    ) {
        viewModelScope.launch {
            try {
                repo.deleteDownloadedBookFromDb(bookId)
                deleteBookUI.postValue(GenericUIModel(message = "Deleted"))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                deleteBookUI.postValue(GenericUIModel(error = errMsg))
            }


        }
    }


    private fun doGetHomeInfo(
    ) {
        viewModelScope.launch {
            loadHomeInfo()
        }
    }

    private fun doSaveBookToLibrary(book: Book) {
        viewModelScope.launch {
            // The book is stored through repo.addBook only after repo.saveBookToLibrary returns,
            // so a failed save stores nothing. A failure in addBook posts an error even though the
            // save call already succeeded.
            saveBookUI.postValue(GenericUIModel(isLoading = true))
            try {
                // SaveBookReq gets only the book's id; the whole Book object is kept for the later
                // addBook call.
                val resp = repo.saveBookToLibrary(SaveBookReq(book.id))
                repo.addBook(book)
                saveBookUI.postValue(GenericUIModel(message = resp.message))

            } catch (throwable: Throwable) {
                val errMsg = processNetworkError(throwable, getApplication())
                saveBookUI.postValue(GenericUIModel(error = errMsg))
            }


        }
    }

    /**
     * No loading state is posted; the author's list or the error is the only value the holder
     * receives.
     */
    private fun doGetBooksByAuthor(authorId: Int) {
        viewModelScope.launch {
            try {

                val resp = repo.getBooksByAuthor(authorId)
                authorBooksUI.postValue(ListUIModel(list = resp.list))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                authorBooksUI.postValue(ListUIModel(error = errMsg))
            }
        }
    }

    private fun doGetAuthorBooksExceptBook(authorId: Int, bookId: Int) {
        viewModelScope.launch {
            authorBooksExceptBookUI.postValue(ListUIModel(isLoading = true))
            try {

                val resp = repo.getAuthorBooksExceptBook(authorId, bookId)
                authorBooksExceptBookUI.postValue(ListUIModel(list = resp.list))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                authorBooksExceptBookUI.postValue(ListUIModel(error = errMsg))
            }
        }
    }

    private fun doGetRelatedBooks(bookId: Int) {
        viewModelScope.launch {
            relatedBooksUI.postValue(ListUIModel(isLoading = true))
            try {

                val resp = repo.getRelatedBooks(bookId)
                relatedBooksUI.postValue(ListUIModel(list = resp.list))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                relatedBooksUI.postValue(ListUIModel(error = errMsg))
            }
        }
    }

    private fun doGetBookGenres(bookId: Int) {

        viewModelScope.launch {

            bookGenresUI.postValue(ListUIModel(isLoading = true))
            try {
                val resp = repo.getBookGenres(bookId)
                bookGenresUI.postValue(ListUIModel(list = resp.list))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                bookGenresUI.postValue(ListUIModel(error = errMsg))
            }
        }
    }

    /**
     * Removal runs in this order: repo.removeBookFromLibrary, then repo.deleteBookFromDb. If the
     * first throws, deleteBookFromDb is never reached. If the second throws, an error is posted
     * although the first step returned.
     */
    private fun doRemoveFromLibrary(bookId: Int) {

        viewModelScope.launch {

            try {
                repo.removeBookFromLibrary(bookId)
                repo.deleteBookFromDb(bookId)
                removeFromLibraryUI.postValue(GenericUIModel(message = "Delete"))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                removeFromLibraryUI.postValue(GenericUIModel(error = errMsg))
            }
        }
    }

    /**
     * The request goes to the repository unchanged, and success posts a fixed message rather than
     * anything from the response.
     */
    private fun doEditDevice(req: EditNotificationReq) {

        viewModelScope.launch {

            try {
                repo.editDeviceAndNotifications(req)
                editDeviceUI.postValue(GenericUIModel(message = "device info uploaded"))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                editDeviceUI.postValue(GenericUIModel(error = errMsg))
            }
        }
    }

    private fun doGetBooksInSection(sectionId: Int
    ) {
        viewModelScope.launch {
            booksInSectionUI.postValue(DataUIModel(isLoading = true))
            try {
                val resp = repo.getBooksInSection(sectionId)
                booksInSectionUI.postValue(DataUIModel(data = resp.data))

            } catch (throwable: Throwable) {

                val errMsg = processNetworkError(throwable, getApplication())
                booksInSectionUI.postValue(DataUIModel(error = errMsg))
            }
        }

    }

    /**
     * For "12 & 15", the whitespace is stripped to "12&15", which contains "&", so it is sent as
     * "12|15".
     */
    private fun doGetSectionBySectionId(sectionId: String) {

        viewModelScope.launch {
            sectionBySectionUI.postValue(ListUIModel(isLoading = true))

            try {
                // Several ids joined with "&" are sent pipe-separated, without whitespace
                var myId = sectionId.replace("\\s".toRegex(), "")
                val resp = if (myId.contains("&")) {
                    myId = myId.replace("&", "|")
                    repo.getSectionBySectionId(myId)
                } else {
                    repo.getSectionBySectionId(sectionId)
                }

                sectionBySectionUI.postValue(ListUIModel(list = resp.list))


            } catch (throwable: Throwable) {
                val errMsg = processNetworkError(throwable, getApplication())
                sectionBySectionUI.postValue(ListUIModel(error = errMsg))
            }
        }
    }

    private fun doGetLibraryBooks() {

        viewModelScope.launch {

            loadLibraryBooks()

        }
    }

    /**
     * Posts loading, calls repo.downloadBook with the book's id, and marks the book downloaded
     * only after that call returns. A null id throws inside the try and is posted through
     * processNetworkError like any other failure.
     */
    private fun doDownloadBook(book: Book) {
        viewModelScope.launch {
            downloadUI.postValue(GenericUIModel(isLoading = true))
            try {

                val resp = repo.downloadBook(book.id!!)
                book.downloaded = true
                downloadUI.postValue(GenericUIModel(message = resp.message))

            } catch (throwable: Throwable) {

                val errMsg = processNetworkError(throwable, getApplication())
                downloadUI.postValue(GenericUIModel(error = errMsg))
            }
        }
    }

    /**
     * No loading state is posted; the holder gets only the returned message or the error.
     */
    private fun doCacheBook(bookId: Int) {

        viewModelScope.launch {

            try {
                val resp = repo.cacheBook(bookId)
                cacheBookUI.postValue(GenericUIModel(message = resp.message))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                cacheBookUI.postValue(GenericUIModel(error = errMsg))
            }
        }
    }

    /**
     * The returned message gets "&source=download" appended before posting, so a message "m" is
     * posted as "m&source=download".
     */
    private fun doSubscribeDownload() {

        viewModelScope.launch {
            subscribeUI.postValue(GenericUIModel(isLoading = true))

            try {
                val resp = repo.subscribeDownload()
                val msg = "${resp.message}&source=download"
                subscribeUI.postValue(GenericUIModel(message = msg))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                subscribeUI.postValue(GenericUIModel(error = errMsg))
            }
        }
    }

    /**
     * The String id goes unchanged to repo.getBookById, and resp.data is posted after a loading
     * state.
     */
    private fun doGetBookById(bookId: String) {

        viewModelScope.launch {

            bookByIdUI.postValue(DataUIModel(isLoading = true))
            try {
                val resp = repo.getBookById(bookId)
                bookByIdUI.postValue(DataUIModel(data = resp.data))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                bookByIdUI.postValue(DataUIModel(error = errMsg))
            }
        }
    }

    /**
     * The link is read from resp.message, not resp.data, so observers take it from the message
     * field.
     */
    private fun doGetUserMembershipLink() {
        viewModelScope.launch {
            userMemberLinkUI.postValue(GenericUIModel(isLoading = true))
            try {

                val resp = repo.getUserMembershipLink()
                userMemberLinkUI.postValue(GenericUIModel(message = resp.message))

            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                userMemberLinkUI.postValue(GenericUIModel(error = errMsg))
            }
        }
    }

    /**
     * The author is fetched through libraryRepo, not repo, with a loading state first.
     */
    private fun doGetAuthorById(authorId: Int

    ) {
        viewModelScope.launch {
            authorUI.postValue(DataUIModel(isLoading = true))

            try {

                val resp = libraryRepo.getAuthorById(authorId)
                authorUI.postValue(DataUIModel(data = resp.data))
            } catch (throwable: Throwable) {

                val errMsg = processNetworkError(throwable, getApplication())

                authorUI.postValue(DataUIModel(error = errMsg))
            }
        }

    }

    private fun doGetAppRated() {
        viewModelScope.launch {
            getAppRatedUI.postValue(DataUIModel(isLoading = true))
            try {

                val resp = repo.getAppRated()
                getAppRatedUI.postValue(DataUIModel(data = resp.data))
            } catch (throwable: Throwable) {

                val errMsg = processNetworkError(throwable, getApplication())
                getAppRatedUI.postValue(DataUIModel(error = errMsg))
            }
        }

    }

    /**
     * Success posts the fixed "Done"; the rated value sent is not echoed back.
     */
    private fun doSetAppRated(rated: Boolean
    ) {
        viewModelScope.launch {
            setAppRatedUI.postValue(GenericUIModel(isLoading = true))
            try {
                repo.setAppRated(rated)
                setAppRatedUI.postValue(GenericUIModel(message = "Done"))
            } catch (throwable: Throwable) {

                val errMsg = processNetworkError(throwable, getApplication())
                setAppRatedUI.postValue(GenericUIModel(error = errMsg))
            }
        }
    }

    /**
     * Rating goes through libraryRepo and posts only the returned message, with no loading state.
     */
    private fun doRateBook(rateBookReq: RateBookReq
    ) {
        viewModelScope.launch {
            try {
                val resp = libraryRepo.rateBook(rateBookReq)
                rateBookUI.postValue(GenericUIModel(message = resp.message))
            } catch (throwable: Throwable) {

                val errMsg = processNetworkError(throwable, getApplication())
                rateBookUI.postValue(GenericUIModel(error = errMsg))
            }
        }
    }

    /**
     * No loading state is posted; the rating data or the error is posted directly.
     */
    private fun doGetUserRatingForBook(bookId: Int
    ) {
        viewModelScope.launch {
            try {
                val resp = libraryRepo.getUserRatingForBook(bookId)
                getUserRatingForBookUI.postValue(DataUIModel(data = resp.data))
            } catch (throwable: Throwable) {

                val errMsg = processNetworkError(throwable, getApplication())
                getUserRatingForBookUI.postValue(DataUIModel(error = errMsg))
            }
        }
    }

    private fun doUpdateUserDetail(req: UpdateUserDetailReq
    ) {
        viewModelScope.launch {
            // The date/number dialog sends "dob" and "phone" at once; one at a time, or the "dob"
            // save, holding the phone read before "phone" was saved, would wipe the new number.
            updateDetailLock.lock()
            // lock() sits outside the try, so the unlock in finally runs only for a lock this
            // coroutine actually holds. If the coroutine is cancelled while waiting, lock throws
            // and nothing is unlocked.
            try {
                val resp = acctRepo.updateUserDetail(req)
                // The dob in the response is rewritten with dateToTelvolixStyleFormatter before
                // any user is built from it.
                resp.data?.dob = dateToTelvolixStyleFormatter(resp.data?.dob ?: "")
                // The stored user is read after the update call, so this phone is the one saved by
                // earlier requests. The Mutex keeps another update from saving in between.
                val user = acctRepo.getUser()
                val phone = user.phoneNumber
                // Example: name "phone" with value "123" builds the user with "123". For any other
                // name, such as "dob", the stored phone is kept, or an empty string when none is
                // stored.
                if (req.name == "phone") {
                    // req.value!! and user!! throw when the value or resp.data is null. The try
                    // turns either case into an error post, and the lock is still released in
                    // finally.
                    val user = resp.data?.toUserData(req.value!!)

                    acctRepo.saveUser(user!!)
                } else {
                    val user = resp.data?.toUserData(phone ?: "")

                    acctRepo.saveUser(user!!)
                }
                // The user's name is written to pref on every successful update, whatever field
                // the request changed.
                pref.saveUserName(resp.data!!.name)
                // Posted only after the user and the name are saved, so an observer reading stored
                // user data on this message sees the new values.
                updateDetailUI.postValue(GenericUIModel(message = "${req.name} update"))
            } catch (throwable: Throwable) {

                val errMsg = processNetworkError(throwable, getApplication())
                updateDetailUI.postValue(GenericUIModel(error = errMsg))
            } finally {
                // Released in finally, so a failed update does not block later ones waiting on
                // lock().
                updateDetailLock.unlock()
            }
        }
    }

    /**
     * Declared after its only user, but class properties are initialized during construction,
     * before any coroutine can reach doUpdateUserDetail.
     */
    private val updateDetailLock = Mutex()

    private fun doGetUserDetails(
    ) {
        viewModelScope.launch {
            try {
                // Calls acctRepo.getUser, the same call doUpdateUserDetail makes before saving. No
                // loading state is posted.
                val resp = acctRepo.getUser()
                getUserDetailsUI.postValue(DataUIModel(data = resp))
            } catch (throwable: Throwable) {
                val errMsg = processNetworkError(throwable, getApplication())
                getUserDetailsUI.postValue(DataUIModel(error = errMsg))
            }
        }
    }

    private fun doGetDownloadedBooks() {
        viewModelScope.launch {
            try {

                val email = pref.userEmail
                // A null stored email is sent as an empty string.
                val resp = libraryRepo.getDownloadedBooks(email ?: "")
                // A null or empty result becomes a fresh empty ArrayList, so observers always get
                // a non-null list on success.
                if (!resp.isNullOrEmpty()) {

                    downloadedBooksUI.postValue(ListUIModel(list = resp))
                } else {
                    downloadedBooksUI.postValue(ListUIModel(list = ArrayList()))
                }


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                downloadedBooksUI.postValue(ListUIModel(error = errMsg))
            }

        }
    }

    /**
     * The plan type and end date are written to pref, and both are null when the response has no
     * data. The plan data or the failure is posted to userPlanUI.
     */
    private fun doGetUserPlan() {
        viewModelScope.launch {
            try {
                val resp = repo.getUserPlan()
                pref.setUserPlanType(resp.data?.plan)
                pref.setPlanEndDate(resp.data?.endDate)
                // pref is written before the post, so anything reacting to userPlanUI already
                // finds the new plan type and end date in pref.
                userPlanUI.postValue(DataUIModel(data = resp.data))


            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                userPlanUI.postValue(DataUIModel(error = errMsg))
            }

        }
    }

    /**
     * No loading state is posted before the update data or the error.
     */
    private fun doGetAppUpdate() {
        viewModelScope.launch {
            try {
                val resp = repo.getAppUpdate()
                appUpdateUI.postValue(DataUIModel(data = resp.data))

            } catch (throwable: Throwable) {


                val errMsg = processNetworkError(throwable, getApplication())
                appUpdateUI.postValue(DataUIModel(error = errMsg))
            }
        }
    }

    private fun doBillUser(
    ) {
        viewModelScope.launch {
            // A loading state comes first, then the BillResp data or the error.
            billUserUI.postValue(DataUIModel(isLoading = true))
            try {
                val resp = repo.billUser()
                billUserUI.postValue(DataUIModel(data = resp.data))
            } catch (throwable: Throwable) {
                val errMsg = processNetworkError(throwable, getApplication())
                billUserUI.postValue(DataUIModel(error = errMsg))
            }
        }
    }

    private fun doGetReviews(bookId: Int) {
        viewModelScope.launch {
            getReviewsUI.postValue(DataUIModel(isLoading = true))

            try {
                // Reviews come from reviewRepo's getReviewsForBookDetailPage, with a loading state
                // posted first.
                val resp = reviewRepo.getReviewsForBookDetailPage(bookId)
                getReviewsUI.postValue(DataUIModel(data = resp.data))

            } catch (throwable: Throwable) {
                val errMsg = processNetworkError(throwable, getApplication())
                getReviewsUI.postValue(DataUIModel(error = errMsg))
            }
        }
    }

    private fun doReviewHelpful(req: ReviewHelpfulReq) {
        viewModelScope.launch {

            reviewHelpfulUI.postValue(DataUIModel(isLoading = true))
            try {
                // The response's Review is posted as data, so observers receive a Review object
                // rather than a message.
                val resp = reviewRepo.reviewHelpful(req)

                reviewHelpfulUI.postValue(DataUIModel(data = resp.data))

            } catch (throwable: Throwable) {
                val errMsg = processNetworkError(throwable, getApplication())
                reviewHelpfulUI.postValue(DataUIModel(error = errMsg))
            }
        }
    }


}
