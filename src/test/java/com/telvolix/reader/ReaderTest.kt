/*
 * Robolectric tests of the reader fragment that run through the app's real navigation, Koin graph
 * and repositories against a stub server. setUp starts and resets the server, logs in and stores
 * the token and email in SharedPref, builds MainActivity and then navigates to the landing
 * fragment that open relies on. The RecordingWebView shadow records every script the reader
 * evaluates, and tests check the reader's output against that record. Page events are injected by
 * calling setResult on the registered BookHandler interface. Repository work finishes off the main
 * thread, so until repeatedly idles the main looper while it polls.
 */
package com.telvolix.reader

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.telvolix.MainActivity
import com.telvolix.R
import com.telvolix.auth.model.LoginReq
import com.telvolix.home.model.Book
import com.telvolix.landing.LandingEntryFragment
import com.telvolix.reader.fragment.AddNoteFragment
import com.telvolix.reader.fragment.BookmarksFragment
import com.telvolix.reader.fragment.ContentsFragment
import com.telvolix.reader.fragment.NotesFragment
import com.telvolix.reader.fragment.ReadBlockerFragment
import com.telvolix.reader.fragment.ReaderContentsFragment
import com.telvolix.reader.model.Note
import com.telvolix.repo.HomeRepository
import com.telvolix.repo.ReaderRepository
import com.telvolix.repo.UserRepository
import com.telvolix.repo.local.ReaderDao
import com.telvolix.repo.remote.ReaderApiService
import com.telvolix.stubs.backend.StubBackend
import com.telvolix.util.SharedPref
import com.warkiz.widget.IndicatorSeekBar
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import retrofit2.Retrofit

/**
 * The reader, opened as the app opens it (LandingEntryFragment.onOpenReader with the book's online folder, as
 * the library and the detail page call it), against the backend stand-in. The page's events are given to the BookHandler bridge as the page sends them;
 * what the reader sends the page is read from the WebView.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReaderTest.RecordingWebView::class])
class ReaderTest {

    /** Keeps every script the reader runs in the page, in order. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * Robolectric makes one shadow per WebView, so each opened reader has its own list.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // Does not call through, so nothing runs and the callback is never invoked.
            scripts += script
        }
    }

    /**
     * Together with the password used in setUp, this must match an account on the stub server.
     */
    private val email = "amaka@telvolix.test"
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * These are getters, so each read sees the current activity and Koin context.
     */
    private val activity get() = controller.get()
    private val koin get() = GlobalContext.get()
    private val pref get() = koin.get<SharedPref>()

    @Before
    fun setUp() {
        StubBackend.start()
        StubBackend.reset()
        runBlocking {
            // Runs before the activity is built, so the app starts with a logged-in user. The !!
            // fails setUp if login returns no data.
            val user = koin.get<UserRepository>().login(LoginReq(email, "reading42", "Native")).data!!
            pref.saveAccessToken(user.token)
            pref.saveUserEmail(user.email)
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // open looks for LandingEntryFragment among the nav host's children, so it must be
        // navigated to first.
        navHost().navController.navigate(R.id.action_global_to_langingEntryFragment)
        idle()
    }

    @After
    fun tearDown() {
        // Guarded because setUp may fail before controller is assigned. stopKoin clears the global
        // context, so the next test's application does not find the old one.
        if (::controller.isInitialized) controller.close()
        stopKoin()
    }

    @Test
    fun opensTheBookShowsProgressLogsItAndReopensWhereItWasLeft() {
        val book = book(1)
        val reader = open(book)
        // The folder path carries a trailing slash, and the reader must pass it on unchanged.
        assertTrue(scripts(reader).contains("SetBookPath('${book.attachment}/', 'android')"))

        send(reader, location(percentage = 20, page = 12, chapterPage = 2, chapterPages = 5))
        // Page 12 and the total of 60 from the location helper.
        assertEquals("12 of 60", text(reader, R.id.page_number))
        // The chapter has 5 pages and the reader is on page 2, which leaves 5 − 2 = 3 pages.
        assertEquals("3 pages left", text(reader, R.id.pages_left))
        // The seek bar follows the percentage.
        assertEquals(20, reader.requireView().findViewById<IndicatorSeekBar>(R.id.seek_bar).progress)
        assertEquals(View.VISIBLE, reader.requireView().findViewById<View>(R.id.header_footer_group).visibility)
        // The reader logs progress to the server, and the logged position is the location's cfi,
        // "cfi-12".
        until("read log") { status(1).lastPageRead == "cfi-12" }

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // The reader left at once outlives its ten-second loading timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // A new ReaderFragment instance with a fresh script list.
        val again = open(book)
        send(again, location(percentage = 0, page = 1))
        // The page reports page 1, yet the reader sends the saved cfi so reading resumes where it
        // stopped.
        until("position restored") { "SetPageByCFI('cfi-12')" in scripts(again) }
    }

    @Test
    fun pageReadsItsBookFilesAndLinksStayOutOfTheReader() {
        val reader = open(book(1))
        val webView = webView(reader)
        // A downloaded book is a file the page reads; an online one comes over http with CORS, so no wider access.
        assertEquals(listOf(true, true, true, false), webView.settings.run {
            listOf(javaScriptEnabled, allowFileAccess, allowFileAccessFromFileURLs, allowUniversalAccessFromFileURLs)
        })
        // Returning true means the WebView does not load the external link itself.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"))
    }

    @Test
    fun noteWithoutAColourIsMarkedAndListed() {
        // A note with a null colour is stored in the local database for content 1.
        runBlocking { koin.get<ReaderDao>().addNote(Note(id = 900, contentId = 1, location = "range-c", color = null, comment = "Plain",
            createdAt = "2024-05-01T10:00:00.000Z")) }
        val reader = open(book(1))
        sendMetaAndToc(reader)
        send(reader, location())
        // A colourless note is marked with the note colour and the type 'note'.
        until("note marked") { "SetAnnotation('range-c', '#81D4FA', 'note')" in scripts(reader) }
        val notes = openContents(reader, 2).requireView().findViewById<RecyclerView>(R.id.notes_list)
        until("note listed") {
            (0 until notes.childCount).any { notes.getChildAt(it).findViewById<TextView>(R.id.note_comment_text).text == "Plain" }
        }
    }

    @Test
    fun fontSizeThemeAndLayoutAreSentAndKept() {
        val reader = open(book(1))
        send(reader, location())
        // Opens the text settings dialog.
        reader.requireView().findViewById<View>(R.id.aa_img).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()

        dialog.findViewById<ImageView>(R.id.font_size_150).performClick()
        // The control named font_size_150 must send and store 125.
        assertEquals("SetFontSize('125')", scripts(reader).last())
        assertEquals(125, pref.getSelectedFontSize())

        val spinner = dialog.findViewById<Spinner>(R.id.font_spinner)
        // Calls the listener directly with position and id 3; position 3 must map to "Courier
        // New".
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 3, 3L)
        assertTrue("SetFont('Courier New')" in scripts(reader))
        assertEquals("Courier New", pref.getSelectedFont())

        dialog.findViewById<ImageView>(R.id.dark_theme).performClick()
        assertEquals("SetTheme('dark')", scripts(reader).last())
        assertEquals("dark", pref.getSelectedReaderTheme())
        // The dark theme also recolours the reader's own layout background.
        assertEquals(
            ContextCompat.getColor(activity, R.color.colorNightMode),
            (reader.requireView().findViewById<View>(R.id.reader_layout).background as ColorDrawable).color
        )

        dialog.findViewById<Switch>(R.id.scroll_switch).performClick()
        assertEquals("ChangeLayout('scroll')", scripts(reader).last())
        assertTrue(pref.isScrollActivated())
    }

    @Test
    fun bookmarkIsAddedListedJumpedToAndDeleted() {
        val reader = open(book(1))
        sendMetaAndToc(reader)
        send(reader, location(page = 7))
        val icon = reader.requireView().findViewById<View>(R.id.bookmark_img)
        // The first click adds the bookmark. The loop then waits for each toast, pauses and clicks
        // again, so three clicks in total give add, delete, add.
        icon.performClick()
        // Off, then on again: the turned-off bookmark is saved anew.
        for (toast in listOf("Bookmark Added", "bookmark deleted")) {
            until(toast) { ShadowToast.getTextOfLatestToast() == toast }
            // Twenty 50 ms sleeps, each followed by idling, give roughly a second of real time for
            // the background reload to finish and post its result.
            repeat(20) { Thread.sleep(50); idle() } // the reader reads its bookmarks again
            icon.performClick()
        }
        // The server must hold exactly one bookmark for book 1.
        until("bookmark saved again") { bookmarks().size == 1 }

        val bookmarks = openContents(reader, 1).requireView().findViewById<RecyclerView>(R.id.bookmarks_list)
        until("bookmark listed") { bookmarks.childCount == 1 }
        // The label comes from the page number 7 in the location sent above.
        assertEquals("Page 7", bookmarks.getChildAt(0).findViewById<TextView>(R.id.bookmark_chapter).text)
        bookmarks.getChildAt(0).performClick()
        idle()
        // Tapping the bookmark sends its cfi to the page.
        assertTrue("SetPageByCFI('cfi-7')" in scripts(reader))

        val again = openContents(reader, 1).requireView()
        val list = again.findViewById<RecyclerView>(R.id.bookmarks_list)
        until("bookmark listed again") { list.childCount == 1 }
        // The list shows the stored bookmarks first; the page's reload from the server must land before the delete,
        // or its older list puts the bookmark back in the database.
        val calls = (koin.get<Retrofit>().callFactory() as OkHttpClient).dispatcher()
        until("the reload from the server") { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 }
        idle()
        // A long click opens the dialog that holds the delete button.
        list.getChildAt(0).performLongClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.delete_button).performClick()
        until("bookmark deleted") { again.findViewById<View>(R.id.empty_state_layout).visibility == View.VISIBLE }
        assertTrue(bookmarks().isEmpty())
    }

    @Test
    fun highlightAndNoteAreSavedEditedAndRestored() {
        val reader = open(book(1))
        send(reader, location())
        // A raw page event carrying a selection's range and text.
        send(reader, """{"type":"highlighted","data":{"cfi_range":"range-a","text":"The keeper wound the clock"}}""")
        // Picking yellow must both mark the range and save it with the same colour.
        popup().findViewById<View>(R.id.yellow_highlight).performClick()
        assertTrue("SetAnnotation('range-a', '#FFF176', 'highlight')" in scripts(reader))
        until("highlight saved") { notes().any { it.location == "range-a" && it.color == "#FFF176" } }

        send(reader, """{"type":"highlighted","data":{"cfi_range":"range-b","text":"at noon"}}""")
        // Opens AddNoteFragment; writeNote fills it in and submits it.
        popup().findViewById<View>(R.id.add_note).performClick()
        writeNote("Why noon?")
        until("note saved") { notes().any { it.location == "range-b" && it.comment == "Why noon?" } }
        assertTrue("SetAnnotation('range-b', '#81D4FA', 'note')" in scripts(reader))
        // Waits until the newest bulk annotation call includes range-b, which shows the notes were
        // reloaded after the save.
        until("notes reloaded") { scripts(reader).last { it.startsWith("SetAnnotationBulk") }.contains("range-b") }

        repeat(2) { send(reader, """{"type":"annotation_click","data":{"cfi_range":"range-b","type":"note"}}""") }
        popup().findViewById<View>(R.id.add_note).performClick()
        idle()
        val edit = current() as AddNoteFragment
        // The edit form is prefilled with the saved comment.
        assertEquals("Why noon?", edit.requireView().findViewById<EditText>(R.id.note_editText).text.toString())
        writeNote("Because of the tide")
        until("note edited") { notes().single { it.location == "range-b" }.comment == "Because of the tide" }
        // Editing replaces the comment rather than adding a note: only the highlight and the note
        // remain.
        assertEquals(2, notes().size)

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val again = open(book(1))
        send(again, location())
        until("annotations restored") {
            scripts(again).any {
                // Both annotations must come back in one bulk call with their colour and type,
                // matched as JSON fragments with escaped quotes.
                it.startsWith("SetAnnotationBulk") && "\"cfi_range\":\"range-a\",\"color\":\"#FFF176\",\"type\":\"highlight\"" in it &&
                    "\"cfi_range\":\"range-b\",\"color\":\"#81D4FA\",\"type\":\"note\"" in it
            }
        }
    }

    @Test
    fun contentsTapJumpsBackIntoTheBook() {
        val reader = open(book(1))
        sendMetaAndToc(reader)
        send(reader, location())
        val contents = openContents(reader, 0)
        val parent = contents.parentFragment!!.requireView()
        // The contents screen's parent shows the title taken from the meta event.
        assertEquals("The Lighthouse Keeper's Clock", parent.findViewById<TextView>(R.id.app_bar_text).text)
        val list = contents.requireView().findViewById<RecyclerView>(R.id.contents_list)
        // One row for each of the two chapters in the toc event.
        until("contents listed") { list.childCount == 2 }
        list.getChildAt(1).performClick()
        idle()
        assertTrue(current() is ReaderFragment)
        // Tapping the second chapter returns to the reader and sends that chapter's path.
        assertTrue("NavigateTOC('OEBPS/chapter-2.xhtml')" in scripts(reader))
    }

    @Test
    fun unpaidUserIsStoppedPastTenPercentAndPaidUserIsNot() {
        val reader = open(book(4))
        // At 8 percent the reader stays; at 12 percent the blocker replaces it for this user on
        // book 4.
        send(reader, location(percentage = 8))
        assertTrue(current() is ReaderFragment)
        send(reader, location(percentage = 12))
        idle()
        val blocker = current() as ReadBlockerFragment
        assertEquals("Start your 30-day membership", text(blocker, R.id.become_a_member_btn))
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Back does not leave the blocker.
        assertTrue(current() is ReadBlockerFragment)
        blocker.requireView().findViewById<View>(R.id.start_over).performClick()
        idle()
        // Start over returns to the same reader instance and restarts the book at 0 percent.
        assertTrue(current() === reader)
        assertTrue("SetPageFromPercentage('0')" in scripts(reader))
        activity.onBackPressedDispatcher.onBackPressed()
        idle()

        // Raising the plan removes the blocker even at 40 percent.
        StubBackend.setPlan(email, "Premium")
        val paid = open(book(4))
        send(paid, location(percentage = 40))
        idle()
        assertTrue(current() === paid)
    }

    @Test
    fun ratingPromptNearTheEndRatesTheBookAndLeavingAsksToRateTheApp() {
        // The Premium plan keeps the blocker from replacing the reader at 50 or 95 percent.
        StubBackend.setPlan(email, "Premium")
        val reader = open(book(4))
        send(reader, location(percentage = 50))
        val prompt = reader.requireView().findViewById<View>(R.id.book_rating_layout)
        // The book rating prompt is hidden at 50 percent and shown at 95.
        assertEquals(View.GONE, prompt.visibility)
        send(reader, location(percentage = 95))
        assertEquals(View.VISIBLE, prompt.visibility)

        val bar = reader.requireView().findViewById<SimpleRatingBar>(R.id.book_rate)
        // Setting the rating and then clicking submits it, which shows the thanks layout and sets
        // bookRated on the server.
        bar.rating = 4f
        bar.performClick()
        until("book rated") { reader.requireView().findViewById<View>(R.id.thanks_layout).visibility == View.VISIBLE }
        assertTrue(status(4).bookRated == true)

        activity.onBackPressedDispatcher.onBackPressed()
        // Leaving the reader then opens the app rating dialog. The safe call covers the time
        // before any dialog exists.
        until("app rating asked") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rate_us_btn) != null }
    }

    private fun navHost() =
        activity.supportFragmentManager.findFragmentById(R.id.main_nav_host_fragment) as NavHostFragment

    /**
     * The nav host's primary fragment is the current destination; !! fails if there is none.
     */
    private fun current(): Fragment = navHost().childFragmentManager.primaryNavigationFragment!!

    /**
     * Fetches the book from the server; its attachment is the online folder that open passes to
     * the reader.
     */
    private fun book(id: Int): Book = runBlocking { koin.get<HomeRepository>().getBookById("$id").data!! }

    private fun status(bookId: Int) = runBlocking { koin.get<ReaderRepository>().getUserStatus(bookId).data!! }

    /**
     * Reads book 1's notes from the API directly, not from the local database.
     */
    private fun notes() = runBlocking { koin.get<ReaderApiService>().getNotesForBook(1).list!! }

    private fun bookmarks() = runBlocking { koin.get<ReaderApiService>().getBookmarksForBook(1).list!! }

    /** Opens the book as the library and the detail page do, and lets the reader load its page. */
    private fun open(book: Book): ReaderFragment {
        // Opens the reader the way the library and detail page do, with the folder path plus a
        // trailing slash.
        val landing = navHost().childFragmentManager.fragments.first { it is LandingEntryFragment } as LandingEntryFragment
        landing.onOpenReader("${book.attachment}/", book)
        idle()
        val reader = current() as ReaderFragment
        val webView = reader.requireView().findViewById<WebView>(R.id.reader_webView)
        // The shadow WebView renders nothing, so once the asset URL has been requested the test
        // calls the client's onPageFinished itself. That call runs whatever the reader does when
        // its page finishes.
        until("page loaded") { shadowOf(webView).lastLoadedUrl == "file:android_asset/TelvolixReader.html" }
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        return reader
    }

    private fun webView(reader: ReaderFragment) = reader.requireView().findViewById<WebView>(R.id.reader_webView)

    private fun scripts(reader: ReaderFragment) = Shadow.extract<RecordingWebView>(webView(reader)).scripts

    /** What the page sends through window.BookHandler.setResult. */
    private fun send(reader: ReaderFragment, event: String) {
        (shadowOf(webView(reader)).getJavascriptInterface("BookHandler") as JavascriptInterface).setResult(event)
        idle()
    }

    private fun sendMetaAndToc(reader: ReaderFragment) {
        send(reader, """{"type":"meta","data":{"title":"The Lighthouse Keeper's Clock","author":"Ada"}}""")
        send(reader, """{"type":"toc","data":[{"title":"Chapter 1","path":"OEBPS/chapter-1.xhtml"},{"title":"Chapter 2","path":"OEBPS/chapter-2.xhtml"}]}""")
    }

    /**
     * Builds a location event whose cfi is "cfi-" plus the page and whose total is always 60
     * pages. The defaults are 5 percent, page 3, and page 1 of 4 in the chapter.
     */
    private fun location(percentage: Int = 5, page: Int = 3, chapterPage: Int = 1, chapterPages: Int = 4) =
        """{"type":"location","data":{"cfi":"cfi-$page","chapter_current_page":$chapterPage,"chapter_total_pages":$chapterPages,"percentage":$percentage,"current_page":$page,"total_pages":60}}"""

    private fun openContents(reader: ReaderFragment, tab: Int): Fragment {
        // Opens ReaderContentsFragment, whose tabs are 0 contents, 1 bookmarks and 2 notes. The
        // child page is found by its exact class.
        reader.requireView().findViewById<View>(R.id.list_img).performClick()
        idle()
        val contents = current() as ReaderContentsFragment
        contents.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = tab
        idle()
        val page = listOf(ContentsFragment::class.java, BookmarksFragment::class.java, NotesFragment::class.java)[tab]
        return contents.childFragmentManager.fragments.first { it.javaClass == page }
    }

    /**
     * The content of the popup most recently shown in the application, such as the highlight menu.
     */
    private fun popup(): View = shadowOf(activity.application).latestPopupWindow!!.contentView

    private fun writeNote(text: String) {
        idle()
        val note = (current() as AddNoteFragment).requireView()
        note.findViewById<EditText>(R.id.note_editText).setText(text)
        note.findViewById<View>(R.id.done_text).performClick()
        idle()
    }

    private fun text(fragment: Fragment, id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun until(what: String, condition: () -> Boolean) {
        // Polls every 20 ms for up to 10 seconds and idles the main looper each time. check throws
        // IllegalStateException naming the awaited condition.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for: $what" }
            idle()
            Thread.sleep(20)
        }
    }
}
