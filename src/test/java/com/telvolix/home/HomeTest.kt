/*
 * Drives the home tab end to end under Robolectric: each test signs in through the real screens
 * against StubBackend, then clicks views and checks text, list counts, toasts, dialogs and
 * navigation destinations. signIn is the shared way in, and openBook builds on it by finding a
 * book's cover by title anywhere in the sections list. Checks that depend on background work go
 * through waitFor, which takes turns advancing the main looper 20 ms and sleeping 20 ms of real
 * time until the condition holds or the timeout passes. setUp and tearDown both reset StubBackend,
 * and tearDown stops Koin, so each test starts from the seed data and a fresh app.
 */
package com.telvolix.home

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.telvolix.MainActivity
import com.telvolix.auth.fragment.UserInterestsFragment
import com.telvolix.R
import com.telvolix.home.adapter.SectionAdapter
import com.telvolix.home.fragment.AuthorFragment
import com.telvolix.home.fragment.BookDetailFragment
import com.telvolix.home.fragment.BookListFragment
import com.telvolix.home.fragment.HomeFragment
import com.telvolix.stubs.backend.StubBackend
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The home tab's jobs, from the app's start (sign-in as a seed user) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Set by signIn, or directly by the update-notice test when it starts a second activity;
     * tearDown closes whichever is current.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, so it always reads the current controller, including after a test replaces it with
     * a new activity.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        // start runs before every test, and reset restores the seed, so plans, library entries,
        // ratings and the update notice changed by one test do not carry into the next.
        StubBackend.start()
        StubBackend.reset()
    }

    @After
    fun tearDown() {
        // A test that fails before launching has no controller, and the isInitialized check keeps
        // tearDown from throwing and hiding the real failure.
        if (::controller.isInitialized) controller.close()
        StubBackend.reset()
        // Koin allows one started context at a time, so stopping it lets the next test's activity
        // start the app's modules again.
        stopKoin()
    }

    @Test
    fun homeListsTheSectionsAndTheBanner() {
        val home = signIn()
        // texts gathers every TextView under the list, so section order does not matter, but only
        // rows that RecyclerView has laid out are seen.
        val titles = texts(home.requireView().findViewById(R.id.sections_list))
        assertTrue(titles.toString(), titles.containsAll(listOf("Picked for you", "New releases", "Most read")))
        // The sections kept from an earlier run show first, then the server's.
        waitFor { text(home, R.id.text_title) == "Read every book in the store" }
    }

    @Test
    fun aSectionListsItsBooks() {
        val home = signIn()
        val sections = home.requireView().findViewById<RecyclerView>(R.id.sections_list)
        // The position comes from the adapter's data rather than from the screen, because the row
        // may be off-screen.
        val index = (sections.adapter as SectionAdapter).currentList.indexOfFirst { it.title == "New releases" }
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled in and the looper idled before the lookup.
        sections.scrollToPosition(index)
        idle()
        sections.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.see_all_text).performClick()
        val list = waitForFragment<BookListFragment>()
        // The list fills in asynchronously, so the wait is for the 16 books this section has in
        // the seed.
        waitFor { list.requireView().findViewById<RecyclerView>(R.id.book_detial_list).adapter?.itemCount == 16 }
        assertEquals("New releases", text(list, R.id.app_bar_text))
        assertTrue(texts(list.requireView()).contains("The Fog Index"))
    }

    @Test
    fun bookDetailShowsGenresRelatedAndAuthorBooks() {
        val detail = openBook("The Lighthouse Keeper's Clock")
        assertEquals("Adaeze Okafor", text(detail, R.id.book_author))
        // Genres and related books arrive separately, so both lists are awaited in one condition
        // rather than asserted at once.
        waitFor { count(detail, R.id.book_categories_list) > 0 && count(detail, R.id.related_book_list) > 0 }
        // This page's list of the author's books holds 3 and leaves out the book being shown; the
        // author page lists 4.
        waitFor { count(detail, R.id.books_by_author_list) == 3 }
        assertTrue(!texts(detail.requireView().findViewById(R.id.books_by_author_list)).contains("The Lighthouse Keeper's Clock"))
    }

    @Test
    fun addAndRemoveFromTheLibrary() {
        val detail = openBook("The Lighthouse Keeper's Clock")
        // The label comes from the library state loaded from the server, so the test waits for it
        // before the first click.
        waitFor { text(detail, R.id.add_to_library_text) == "Add to library" }
        // Each click flips the book's place in the library; the toast confirms the server call,
        // and the label has changed by the time the toast shows.
        click(detail, R.id.add_to_library_layout)
        waitFor { latestToast() == "Book added to your library" }
        assertEquals("Remove from library", text(detail, R.id.add_to_library_text))
        click(detail, R.id.add_to_library_layout)
        waitFor { latestToast() == "Book removed from your library" }
        assertEquals("Add to library", text(detail, R.id.add_to_library_text))
    }

    @Test
    fun rateABook() {
        val detail = openBook("The Cartographer's Daughter")
        val bar = detail.requireView().findViewById<SimpleRatingBar>(R.id.book_rating)
        // The rating is set on the bar and then delivered by the click, after which star_count
        // already reads 3 with no waiting.
        bar.rating = 3f
        bar.performClick()
        assertEquals("3 Stars", text(detail, R.id.star_count))
        // Coming back to the page reads the user's rating from the server again.
        waitFor {
            // Each round clears the bar, then pause and resume make the page read the rating
            // again; the 200 ms of real sleep gives that request time to return before the bar is
            // checked.
            bar.rating = 0f
            controller.pause().resume()
            Thread.sleep(200)
            idle()
            bar.rating == 3f
        }
    }

    @Test
    fun downloadABookAndDeleteIt() {
        // Downloads need a paid plan; the next test shows that without one the click leads to the
        // membership page instead.
        StubBackend.setPlan("amaka@telvolix.test", "Premium")
        val detail = openBook("The Lighthouse Keeper's Clock")
        click(detail, R.id.download_layout)
        // The file is only measured after the label reads Downloaded, and it must then be
        // non-empty.
        val file = File(activity.filesDir, "1.epub")
        // The timeout is 20 s here instead of the default 15 s, as the label changes only after
        // the book file is written.
        waitFor(20_000) { text(detail, R.id.download_text) == "Downloaded" }
        assertTrue(file.length() > 0)
        // A second click on the same control deletes the download and the label goes back to
        // Download.
        click(detail, R.id.download_layout)
        waitFor { text(detail, R.id.download_text) == "Download" }
    }

    @Test
    fun anUnpaidUsersDownloadMeetsThePlanGate() {
        val detail = openBook("The Lighthouse Keeper's Clock")
        click(detail, R.id.download_layout)
        // The membership page is a destination of the main graph, so the main NavController is
        // checked, not the home tab's.
        waitFor { mainDestination() == R.id.membershipWebViewFragment }
        assertTrue(!File(activity.filesDir, "1.epub").exists())
    }

    @Test
    fun readOpensTheReader() {
        // This seed user has no phone number: Read asks for it and the birth date first, then opens the reader.
        val detail = openBook("The Lighthouse Keeper's Clock", "chidi@telvolix.test", "chapter99")
        // The page loads its user in the background; Read is clicked only once that user is
        // present, so the click sees a user with no phone number.
        waitFor { detail.user != null }
        click(detail, R.id.read_button)
        // ShadowDialog records shown dialogs, and the phone and birth-date form is the most
        // recent.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.phone_number).setText("8031234567")
        dialog.findViewById<TextView>(R.id.dob).text = "2001-07-21"
        dialog.findViewById<View>(R.id.save_button).performClick()
        // The save goes to the server and the page's user is replaced; only then does the second
        // Read go past the form.
        waitFor { !detail.user?.phoneNumber.isNullOrEmpty() }
        click(detail, R.id.read_button)
        // The reader is a main-graph destination, outside the home tab.
        waitFor { mainDestination() == R.id.readerFragment }
    }

    @Test
    fun theAuthorPageShowsTheAuthorAndTheirBooks() {
        val detail = openBook("The Lighthouse Keeper's Clock")
        click(detail, R.id.book_author)
        val author = waitForFragment<AuthorFragment>()
        // The about text loads after the page opens, so it is awaited, and only its start is
        // compared.
        waitFor { text(author, R.id.author_about).startsWith("Adaeze Okafor writes") }
        // 4 books here against 3 on the detail page, which leaves out the book it shows.
        waitFor { count(author, R.id.author_books_list) == 4 }
        // Opening a book from the author page pushes a new detail page; the !== check makes sure
        // the page found is that new one and not the page the author page was opened from.
        author.requireView().findViewById<RecyclerView>(R.id.author_books_list).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.book_image_view).performClick()
        waitFor { visibleFragment<BookDetailFragment>()?.let { it !== detail } == true }
    }

    @Test
    fun theUpdateNoticeAndItsForcedFormAfterTheEndDate() {
        signIn()
        val notice = updateDialog()
        // The first start shows the notice with Later visible, so it can be dismissed.
        assertEquals("A new version of Telvolix is out, with a faster reader. Update when you can.", dialogText(notice))
        assertEquals(View.VISIBLE, notice.findViewById<View>(R.id.later_btn).visibility)
        notice.dismiss()
        // The activity is taken all the way down before a new one is built, so the update check
        // runs again on a fresh start.
        controller.pause().stop().destroy()

        // Signed in already, so the next start goes straight to Home.
        setUpdateNotice("notice_enddate", "2020-01-01 00:00:00")
        // With the notice's end date set to one already past, the check that runs on this start
        // must show the forced form.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Passing the old dialog makes updateDialog wait for a newly shown one, since the
        // dismissed notice stays the latest dialog until another appears.
        val forced = updateDialog(notice)
        assertEquals("This version of Telvolix is no longer supported. Kindly update to keep reading.", dialogText(forced))
        // In the forced form Later is hidden, and the remaining update button finishes the
        // activity.
        assertEquals(View.GONE, forced.findViewById<View>(R.id.later_btn).visibility)
        forced.findViewById<View>(R.id.update_now_middle_btn).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUpToDateAppGetsNoUpdateNotice() {
        // The seed's notice is for 2.0.10, which the test above shows to 2.0.8; here the server's is the installed one.
        setUpdateNotice("version", "2.0.8")
        signIn()
        // No dialog is expected, so there is nothing to wait on: 50 rounds of 20 ms idling and 20
        // ms sleep give about a second of both virtual and real time before the shown dialogs are
        // searched.
        repeat(50) { idle(); Thread.sleep(20) }
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.update_notice_text) != null })
    }

    @Test
    fun aRowReusedForASmallerSectionHidesSeeAll() {
        val sections = signIn().requireView().findViewById<RecyclerView>(R.id.sections_list)
        val adapter = sections.adapter as SectionAdapter
        // A view holder is created by hand with view type 0 and bound twice, as RecyclerView does
        // when it reuses a row for another section.
        val row = adapter.createViewHolder(sections, 0)
        adapter.bindViewHolder(row, adapter.currentList.indexOfFirst { it.title == "New releases" })
        // The second section has between 1 and 14 books; See all must end up hidden after the
        // first binding showed it, so binding has to reset the visibility, not only set it.
        adapter.bindViewHolder(row, adapter.currentList.indexOfFirst { (it.books?.size ?: 0) in 1..14 })
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.see_all_text).visibility)
    }

    @Test
    fun readBeforeTheUserLoadsAsksForTheDetails() {
        val detail = openBook("The Lighthouse Keeper's Clock")
        // Clearing user puts the page in its state before the user has loaded; Read must then show
        // the phone form rather than open anything.
        detail.user = null
        click(detail, R.id.read_button)
        // All shown dialogs are searched, not only the latest, so another dialog shown after the
        // form does not hide it.
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.phone_number) != null })
    }

    @Test
    fun theBannerButtonBeforeTheUserLoadsAsksForTheDetails() {
        // A member's banner opens a book, after the phone number and birth date are known.
        StubBackend.setPlan("amaka@telvolix.test", "Premium")
        val home = signIn()
        // With a paid plan the banner shows a book title; the test waits for it so the header
        // button belongs to that banner before the user is cleared.
        waitFor { text(home, R.id.text_title) == "The Cartographer's Daughter" }
        // As on the detail page, a missing user makes the banner button show the phone form first.
        home.user = null
        click(home, R.id.header_button)
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.phone_number) != null })
    }

    // The start: the welcome page's login link, then the seed user's e-mail and password on the login page.
    private fun signIn(email: String = "amaka@telvolix.test", password: String = "reading42"): HomeFragment {
        // Builds and resumes a fresh MainActivity and replaces controller; the idle lets the first
        // screen draw before its login link is looked up.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        activity.findViewById<View>(R.id.login_here_text).performClick()
        // The login page replaces the welcome page asynchronously, so its e-mail field may not
        // exist yet.
        waitFor { activity.findViewById<View>(R.id.enter_email) != null }
        activity.findViewById<EditText>(R.id.enter_email).setText(email)
        activity.findViewById<EditText>(R.id.enter_password).setText(password)
        activity.findViewById<View>(R.id.lets_go_btn).performClick()
        // A user without interests picks three first.
        waitFor { visibleFragment<HomeFragment>() != null || visibleFragment<UserInterestsFragment>() != null }
        visibleFragment<UserInterestsFragment>()?.let { interests ->
            val list = interests.requireView().findViewById<RecyclerView>(R.id.user_interest_list)
            // Six interest rows must be on screen; the first three, by child index, are clicked
            // before continuing.
            waitFor { list.childCount == 6 }
            (0..2).forEach { list.getChildAt(it).performClick() }
            click(interests, R.id.lets_go_btn)
        }
        // Home counts as ready once its sections list has at least one row.
        val home = waitForFragment<HomeFragment>()
        waitFor { count(home, R.id.sections_list) > 0 }
        return home
    }

    private fun openBook(name: String, email: String = "amaka@telvolix.test", password: String = "reading42"): BookDetailFragment {
        val home = signIn(email, password)
        // Covers appear as section rows bind, so the search repeats until some row shows the
        // title.
        waitFor { home.requireView().findViewById<View>(R.id.sections_list).let { findBookCover(it, name) } != null }
        findBookCover(home.requireView().findViewById(R.id.sections_list), name)!!.performClick()
        val detail = waitForFragment<BookDetailFragment>()
        // The detail page must show the same title, which confirms the right cover was clicked.
        assertEquals(name, text(detail, R.id.book_name))
        return detail
    }

    /**
     * Depth-first search: on a title TextView whose text equals name it returns the cover from the
     * same row, so the first match in child order wins; leaves that are not matching titles give
     * null.
     */
    private fun findBookCover(view: View, name: String): View? = when {
        view.id == R.id.book_title_text && (view as TextView).text == name ->
            (view.parent as View).findViewById(R.id.book_image_view)
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findBookCover(view.getChildAt(it), name) }
        else -> null
    }

    private fun updateDialog(previous: Dialog? = null): Dialog {
        // Waits for a latest dialog that is not previous and contains the notice text; with
        // previous null, any notice counts.
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== previous }?.findViewById<View>(R.id.update_notice_text) != null }
        return ShadowDialog.getLatestDialog()
    }

    private fun dialogText(dialog: Dialog) = dialog.findViewById<TextView>(R.id.update_notice_text).text.toString()

    /** Test-only: sets a field of the stand-in's update notice (reset() puts the seed's back). */
    private fun setUpdateNotice(name: String, value: String) {
        // The class is loaded by name through the system class loader, which can give a Class
        // other than the one this test links against, so its static store, the seed and the update
        // notice are reached by reflection instead of casts.
        val backend = ClassLoader.getSystemClassLoader().loadClass(StubBackend::class.java.name)
        val store = backend.getDeclaredField("store").apply { isAccessible = true }.get(null)
        val seed = store.javaClass.getMethod("getSeed").invoke(store)
        val update = seed.javaClass.getMethod("getAppUpdate").invoke(seed)
        // addProperty(name, value) writes one field into the seed's update notice; reset in setUp
        // puts the seed back for the next test.
        update.javaClass.getMethod("addProperty", String::class.java, String::class.java).invoke(update, name, value)
    }

    /**
     * The main graph's current destination id, or null while there is none.
     */
    private fun mainDestination() =
        Navigation.findNavController(activity, R.id.main_nav_host_fragment).currentDestination?.id

    /**
     * Searches all fragments, nested ones included, and takes the last resumed one of type T in
     * that order.
     */
    private inline fun <reified T : Fragment> visibleFragment(): T? =
        fragments(activity.supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isResumed }

    private inline fun <reified T : Fragment> waitForFragment(): T {
        waitFor { visibleFragment<T>() != null }
        // The lookup runs again after the wait and returns the fragment the wait found.
        return visibleFragment()!!
    }

    /**
     * Depth-first through child fragment managers, each parent listed before its children.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun text(fragment: Fragment, id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Zero while the list has no adapter, so waits on counts keep polling instead of failing.
     */
    private fun count(fragment: Fragment, id: Int) = fragment.requireView().findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    private fun click(fragment: Fragment, id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        // Idling after the click runs what the click posted before the test looks again.
        idle()
    }

    /**
     * EditTexts and Buttons are TextViews too, so their text is included; order follows the view
     * tree.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Text of the most recent toast, or null if none has been shown.
     */
    private fun latestToast() = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

    /**
     * idleFor moves the paused main looper's clock 20 ms ahead and runs the delayed tasks that
     * fall due, which idle alone would leave waiting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // The deadline is in real time, because the awaited work runs on other threads; the
        // default gives 15 000 ms.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            // On timeout, check throws IllegalStateException carrying every text on screen, to
            // show where the app stopped.
            check(System.currentTimeMillis() < end) { "Timed out waiting; the screen shows " + texts(activity.window.decorView) }
            // The real sleep lets background network and database threads move on between rounds.
            Thread.sleep(20)
        }
    }
}
