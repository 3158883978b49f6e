/*
 * Tests the library tab: the first-visit welcome, the All tab listing and removing saved books,
 * hiding premium books from a lite plan, the Downloaded tab showing only this user's downloads,
 * and the phone and birth-date form before a book opens. Each test signs in through AuthViewModel
 * and seeds the server library through HomeRepository or the local database through BookDao;
 * startApp then builds MainActivity and navigates to the landing screen, and openLibrary selects
 * the library tab and returns its NavHostFragment. tab<T> finds a pager page inside
 * LibraryFragment. Koin objects are looked up through GlobalContext on each use, since tearDown
 * stops Koin between tests.
 */
package com.telvolix.library

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telvolix.MainActivity
import com.telvolix.R
import com.telvolix.auth.AuthViewModel
import com.telvolix.auth.model.LoginReq
import com.telvolix.home.model.Book
import com.telvolix.home.model.SaveBookReq
import com.telvolix.library.adapter.LibraryBookAdapter
import com.telvolix.library.fragment.AllTabFragment
import com.telvolix.library.fragment.DownloadedTabFragment
import com.telvolix.library.fragment.LibraryFragment
import com.telvolix.repo.AccountRepository
import com.telvolix.repo.HomeRepository
import com.telvolix.repo.local.BookDao
import com.telvolix.repo.local.UserDao
import com.telvolix.repo.remote.LibraryApiService
import com.telvolix.stubs.backend.StubBackend
import com.telvolix.util.SharedPref
import com.telvolix.util.toNewDownloadedBook
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    /**
     * Resolved on each use, so each test reaches the Koin context started for it; pref is taken
     * from it too.
     */
    private val koin get() = GlobalContext.get()
    private val pref get() = koin.get<SharedPref>()
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        StubBackend.start()
        StubBackend.reset()
        // The database is one instance for the whole run, so each test starts with no books in it.
        runBlocking { koin.get<BookDao>().run { deleteAllBooks(); deleteAllNewDownloadedBooks() } }
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.close()
        stopKoin()
    }

    @Test
    fun firstVisitShowsTheWelcomeScreenOnce() {
        // signIn leaves the library's first-visit flag set by default, so the welcome screen
        // shows.
        signIn("amaka@telvolix.test", "reading42")
        val host = openLibrary(startApp())
        assertEquals(R.id.welcomeLibraryFragment, host.navController.currentDestination?.id)
        host.childFragmentManager.primaryNavigationFragment!!.requireView()
            .findViewById<Button>(R.id.go_to_library_button).performClick()
        idle()
        assertEquals(R.id.libraryFragment, host.navController.currentDestination?.id)
        // The library page must be shown and fully opaque, not left hidden or faded after the
        // welcome screen.
        val library = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        assertTrue(library.isShown)
        assertEquals(1f, library.alpha)

        // The next start of the app goes straight to the library.
        assertEquals(R.id.libraryFragment, openLibrary(startApp()).navController.currentDestination?.id)
    }

    @Test
    fun allTabListsTheLibraryAndRemovesABook() {
        signIn("amaka@telvolix.test", "reading42", firstLibraryVisit = false)
        // Books 1 and 4 are saved on the server before the app starts; runBlocking waits for both
        // calls.
        runBlocking { listOf(1, 4).forEach { koin.get<HomeRepository>().saveBookToLibrary(SaveBookReq(it)) } }
        val allTab = openLibrary(startApp()).tab<AllTabFragment>()
        val list = allTab.requireView().findViewById<RecyclerView>(R.id.library_all_list)
        // The list is filled from the server, so its count is awaited.
        waitFor { list.adapter?.itemCount == 2 }

        // A long press opens the book's options; removing asks for confirmation, and the positive
        // button does the removal.
        longPress(list, 0)
        dialogButton(R.id.remove_from_library_button).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list.adapter?.itemCount == 1 }
        // The server's library is read through the API service directly and must now hold one
        // book.
        assertEquals(1, runBlocking { koin.get<LibraryApiService>().getLibraryBooks() }.list!!.size)

        // Removing the last book leaves the empty state with no book behind it.
        longPress(list, 0)
        dialogButton(R.id.remove_from_library_button).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The empty state shows at once; the adapter's emptied list arrives from its background diff.
        waitFor {
            allTab.requireView().findViewById<View>(R.id.empty_state_layout).visibility == View.VISIBLE &&
                list.adapter?.itemCount == 0
        }
        // With no books left, the list itself is gone, not just empty.
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun allTabHidesPremiumBooksFromALiteMember() {
        StubBackend.setPlan("amaka@telvolix.test", "lite")
        signIn("amaka@telvolix.test", "reading42", firstLibraryVisit = false)
        runBlocking { listOf(1, 4).forEach { koin.get<HomeRepository>().saveBookToLibrary(SaveBookReq(it)) } }
        val activity = startApp()
        // The library's filter depends on this stored plan, so the tab is opened only after it is
        // set.
        waitFor { pref.userPlanTyp != null } // the home page reads the plan
        val list = openLibrary(activity).tab<AllTabFragment>().requireView().findViewById<RecyclerView>(R.id.library_all_list)
        waitFor { list.adapter?.itemCount == 1 }
        // The remaining item is book 1, so book 4 was the one hidden.
        assertEquals(1, (list.adapter as LibraryBookAdapter).currentList.single().id)
    }

    @Test
    fun aLiteMemberWithOnlyPremiumBooksSeesTheEmptyStateWithoutTheList() {
        StubBackend.setPlan("amaka@telvolix.test", "lite")
        signIn("amaka@telvolix.test", "reading42", firstLibraryVisit = false)
        runBlocking {
            koin.get<HomeRepository>().saveBookToLibrary(SaveBookReq(4))
            // A download row is stored locally for this user as well, so the Downloaded tab also
            // has only a premium book.
            koin.get<BookDao>().addBookToNewDownload(Book(id = 4, tariff = "Premium").toNewDownloadedBook("amaka@telvolix.test"))
        }
        val activity = startApp()
        waitFor { pref.userPlanTyp != null } // the home page reads the plan
        val library = openLibrary(activity)
        val all = library.tab<AllTabFragment>().requireView()
        waitFor { all.findViewById<View>(R.id.empty_state_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, all.findViewById<View>(R.id.library_all_list).visibility)

        // Moves the pager to page 1, the Downloaded tab, and idles before that page's fragment is
        // looked up.
        library.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        idle()
        val downloaded = library.tab<DownloadedTabFragment>().requireView()
        waitFor { downloaded.findViewById<View>(R.id.empty_state_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, downloaded.findViewById<View>(R.id.library_downloaded_list).visibility)
    }

    @Test
    fun openingABookBeforeTheUserIsReadAsksForPhoneAndBirthDate() {
        signIn("chidi@telvolix.test", "chapter99", firstLibraryVisit = false)
        runBlocking {
            koin.get<HomeRepository>().saveBookToLibrary(SaveBookReq(1))
            // With the user table empty, the app has no user details to check when the book is
            // clicked.
            koin.get<UserDao>().emptyUserTable() // no user details to read yet
        }
        val list = openLibrary(startApp()).tab<AllTabFragment>().requireView()
            .findViewById<RecyclerView>(R.id.library_all_list)
        waitFor { list.adapter?.itemCount == 1 }

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // The click opens the form instead of the reader.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.phone_number).isShown)
    }

    @Test
    fun downloadedTabListsThisUsersDownloadAndRemovesIt() {
        signIn("amaka@telvolix.test", "reading42", firstLibraryVisit = false)
        runBlocking {
            val dao = koin.get<BookDao>()
            dao.addBookToNewDownload(Book(id = 1, name = "The Lighthouse Keeper's Clock", tariff = "Free")
                .toNewDownloadedBook("amaka@telvolix.test"))
            // The second download belongs to another e-mail, so the tab, listing this user's
            // downloads, shows one.
            dao.addBookToNewDownload(Book(id = 4, tariff = "Premium").toNewDownloadedBook("bayo@telvolix.test"))
        }
        val library = openLibrary(startApp())
        library.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        idle()
        val tab = library.tab<DownloadedTabFragment>()
        val grid = tab.requireView().findViewById<RecyclerView>(R.id.library_downloaded_list)
        waitFor { grid.adapter?.itemCount == 1 }

        // The long press opens a dialog naming the book; remove, then confirm.
        longPress(grid, 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("The Lighthouse Keeper's Clock",
            dialog.findViewById<TextView>(R.id.download_popup_book_name).text.toString())
        dialog.findViewById<Button>(R.id.remove_from_downloads_button).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { grid.adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.empty_state_layout).visibility)
        // The local row for this user is gone too.
        assertTrue(runBlocking { koin.get<BookDao>().getAllNewDownloadBooks("amaka@telvolix.test") }.isEmpty())
    }

    @Test
    fun openingABookAsksForPhoneAndBirthDateThenOpensTheReader() {
        signIn("chidi@telvolix.test", "chapter99", firstLibraryVisit = false)
        runBlocking { koin.get<HomeRepository>().saveBookToLibrary(SaveBookReq(1)) }
        val activity = startApp()
        val list = openLibrary(activity).tab<AllTabFragment>().requireView()
            .findViewById<RecyclerView>(R.id.library_all_list)
        waitFor { list.adapter?.itemCount == 1 }

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.phone_number).setText("8031234567")
        dialog.findViewById<TextView>(R.id.dob).text = "2001-07-21"
        dialog.findViewById<Button>(R.id.save_button).performClick()
        // The save is complete when the stored user has a phone number, and the form has closed by
        // then.
        waitFor { !runBlocking { koin.get<AccountRepository>().getUser() }.phoneNumber.isNullOrEmpty() }
        assertFalse(dialog.isShowing)
        repeat(10) { Thread.sleep(50); idle() } // the library reads the saved user back

        // With the phone now known, the same click opens the reader, a destination of the main
        // graph.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val main = activity.supportFragmentManager.findFragmentById(R.id.main_nav_host_fragment) as NavHostFragment
        assertEquals(R.id.readerFragment, main.navController.currentDestination?.id)
    }

    /** Signs in through the app's AuthViewModel, which keeps the token, e-mail and user as the login screen does. */
    private fun signIn(email: String, password: String, firstLibraryVisit: Boolean = true) {
        // login returns a holder whose value carries data once sign-in succeeds; the wait polls
        // it.
        val done = koin.get<AuthViewModel>().login(LoginReq(email, password, "Native"))
        waitFor { done.value?.data != null }
        // Clearing the first-visit flag makes the library tab open on the library and not on its
        // welcome screen.
        if (!firstLibraryVisit) pref.setFirstTimeInLibraryNotAnyMore()
    }

    private fun startApp(): MainActivity {
        // Built and resumed with no intent; the controller is kept for tearDown.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        idle()
        // The app's own way in after signing in (LoginFragment takes it).
        (activity.supportFragmentManager.findFragmentById(R.id.main_nav_host_fragment) as NavHostFragment)
            .navController.navigate(R.id.action_global_to_langingEntryFragment)
        idle()
        return activity
    }

    /** The library tab's host, selected in the bottom bar. */
    private fun openLibrary(activity: MainActivity): NavHostFragment {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.library_nav_graph
        idle()
        val main = activity.supportFragmentManager.findFragmentById(R.id.main_nav_host_fragment)!!
        val landing = main.childFragmentManager.primaryNavigationFragment!!
        // Once the library tab is selected, its host is the landing fragment's primary navigation
        // fragment.
        return landing.childFragmentManager.primaryNavigationFragment as NavHostFragment
    }

    /**
     * The All and Downloaded pages are child fragments of LibraryFragment; first throws if the
     * page has not been created.
     */
    private inline fun <reified T : Fragment> NavHostFragment.tab(): T =
        (childFragmentManager.primaryNavigationFragment as LibraryFragment).childFragmentManager.fragments
            .filterIsInstance<T>().first()

    private fun longPress(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        idle()
    }

    private fun dialogButton(id: Int): Button =
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id)

    /**
     * Runs only tasks already due on the main looper, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // A 10 000 ms real-time deadline, checked after each round of idling and testing the
        // condition; 20 ms of sleep between rounds lets background work go on.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
