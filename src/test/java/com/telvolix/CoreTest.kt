/*
 * These Robolectric tests run against the real Telvolix Application, which has already started
 * Koin. Koin is stopped after each test so the next test's Application can start it again. The
 * tests check that the whole DI graph resolves, that the Room DAO stores books and filters
 * downloads by owner email, and that processNetworkError maps each kind of failure. They also
 * check that a sign-in request against StubBackend carries the interceptor's headers, and that
 * email validation accepts a long top-level domain.
 */
package com.telvolix

import android.app.Application
import androidx.room.Room
import com.telvolix.account.AccountViewModel
import com.telvolix.auth.AuthViewModel
import com.telvolix.explore.ExploreViewModel
import com.telvolix.home.HomeViewModel
import com.telvolix.home.model.Book
import com.telvolix.library.LibraryViewModel
import com.telvolix.reader.ReaderViewModel
import com.telvolix.repo.AccountRepository
import com.telvolix.repo.ExploreRepository
import com.telvolix.repo.HomeRepository
import com.telvolix.repo.LibraryRepository
import com.telvolix.repo.ReaderRepository
import com.telvolix.repo.ReviewRepository
import com.telvolix.repo.UserRepository
import com.telvolix.repo.local.AppDatabase
import com.telvolix.repo.local.BookDao_Impl
import com.telvolix.auth.model.LoginReq
import com.telvolix.repo.remote.UserApiService
import com.telvolix.review.ReviewViewModel
import com.telvolix.stubs.backend.StubBackend
import com.telvolix.util.isEmailValid
import com.telvolix.util.processNetworkError
import com.telvolix.util.toDownloadedBook
import com.telvolix.util.toNewDownloadedBook
import java.io.IOException
import kotlin.reflect.KClass
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    /**
     * This is a getter, so each access reads the Application that Robolectric created for the
     * current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun applicationStartsAndResolvesEveryViewModelAndRepository() {
        assertTrue(app is Telvolix)
        val koin = GlobalContext.get()
        listOf(
            UserRepository::class, HomeRepository::class, LibraryRepository::class, AccountRepository::class,
            ExploreRepository::class, ReaderRepository::class, ReviewRepository::class,
            AuthViewModel::class, HomeViewModel::class, LibraryViewModel::class, AccountViewModel::class,
            ExploreViewModel::class, ReaderViewModel::class, ReviewViewModel::class
        ).forEach { type -> assertTrue(type.isInstance(koin.get(type as KClass<Any>, null, null))) }
    }

    @Test
    fun bookDaoSavesAndReadsBackBooksAndDownloads() = runBlocking {
        // The database lives only in memory and disappears on close, so nothing carries over
        // between tests.
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        val dao = db.bookDao()
        // Confirms that the DAO is Room's generated implementation.
        assertTrue(dao is BookDao_Impl)
        val book = Book(id = 7, name = "Things Fall Apart", isFree = true, rateUserCount = null, addedToLibrary = true)
        dao.addAllBooks(listOf(book, Book(id = 8, name = "Arrow of God")))
        dao.addBookToDownload(book.toDownloadedBook("ada@example.com"))
        dao.addBookToNewDownload(book.toNewDownloadedBook("ada@example.com"))
        // This download belongs to a second email, to show that the download queries filter by
        // email.
        dao.addBookToNewDownload(Book(id = 9).toNewDownloadedBook("bo@example.com"))

        // Whole-object equality, in insertion order, means every field must survive the round
        // trip, including the null rateUserCount.
        assertEquals(listOf(book, Book(id = 8, name = "Arrow of God")), dao.getAllBooks())
        assertEquals(listOf(7), dao.getAllDownloadBooks("ada@example.com").map { it.id })
        val downloads = dao.getAllNewDownloadBooks("ada@example.com")
        assertEquals(listOf("Things Fall Apart"), downloads.map { it.name })
        // bookRoomId is filled in when the row is stored, so the value read back is above zero.
        assertTrue(downloads[0].bookRoomId > 0)

        dao.deleteBook(7)
        // Each table is cleared by book id separately. The new download for book 9 remains, as the
        // check on the other email shows.
        dao.deleteNewDownloadBook(7)
        assertEquals(listOf(8), dao.getAllBooks().map { it.id })
        assertTrue(dao.getAllNewDownloadBooks("ada@example.com").isEmpty())
        assertEquals(1, dao.getAllNewDownloadBooks("bo@example.com").size)
        db.close()
    }

    @Test
    fun processNetworkErrorTellsTheServersMessageNoConnectionAndNoError() {
        val body = ResponseBody.create(MediaType.get("application/json"), """{"status":"error","message":"Invalid password"}""")
        // The body's "message" field is what reaches the caller. The extension form is used here
        // and the @JvmName form on the next lines.
        assertEquals("Invalid password", HttpException(Response.error<Any>(401, body)).processNetworkError(app))
        assertEquals(app.getString(R.string.no_internet_connection), processNetworkError(IOException("down"), app))
        assertEquals(app.getString(R.string.something_went_wrong), processNetworkError(IllegalStateException(), app))
        val notJson = ResponseBody.create(MediaType.get("text/html"), "<html>502</html>")
        // A non-JSON body makes Gson throw, and the catch falls back to the generic message.
        assertEquals(app.getString(R.string.something_went_wrong), processNetworkError(HttpException(Response.error<Any>(502, notJson)), app))
        assertNull(processNetworkError(null, app))
    }

    @Test
    fun signInRequestCarriesTheJsonAndOsHeaders() = runBlocking {
        StubBackend.start()
        var sent: Request? = null
        val retrofit = GlobalContext.get().get<Retrofit>()
        // This interceptor is added after the app's own, so it records the request after
        // RequestInterceptor has added its headers.
        val client = (retrofit.callFactory() as OkHttpClient).newBuilder()
            .addInterceptor { chain -> chain.proceed(chain.request().also { sent = it }) }.build()
        // newBuilder keeps the base URL and converter and only swaps in the wrapped client.
        val api = retrofit.newBuilder().client(client).build().create(UserApiService::class.java)
        assertEquals("success", api.login(LoginReq("amaka@telvolix.test", "reading42", "Native")).status)
        assertEquals("android", sent!!.header("os"))
        assertEquals("application/json", sent!!.header("Content-Type"))
    }

    @Test
    fun emailWithALongTopLevelDomainIsValid() {
        // A top-level domain longer than three letters must be accepted.
        assertTrue(isEmailValid("ada@telvolix.online"))
    }
}
