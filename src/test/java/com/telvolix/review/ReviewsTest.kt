package com.telvolix.review

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.telvolix.MainActivity
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.repo.LibraryRepository
import com.telvolix.repo.ReviewRepository
import com.telvolix.repo.remote.HomeApiService
import com.telvolix.review.adapter.ReviewAdapter
import com.telvolix.review.fragment.ReviewsFragmentArgs
import com.telvolix.review.fragment.WriteReviewFragmentArgs
import com.telvolix.review.model.ReviewOnList
import com.telvolix.review.model.ReviewResp
import com.telvolix.stubs.backend.StubBackend
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The review jobs from the app's start: MainActivity with the backend stand-in, signed in as the login screen
 * does, the home tab's navigation to the reviews list and the write-review screen (as the book detail page opens
 * them), the app's ReviewViewModel and repositories.
 */
@RunWith(RobolectricTestRunner::class)
class ReviewsTest {
    /**
     * Created only in openApp, so tearDown checks isInitialized before closing it.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * The home tab's NavController, set at the end of openApp; openReviews and openWriteReview
     * navigate with it, and tests read its current destination.
     */
    private lateinit var homeNav: NavController

    /**
     * The count assertions below, such as "Reviews (3)" and totalNoReviews of 0 or 1, assume the
     * backend data that reset leaves before each test.
     */
    @Before
    fun setUp() {
        StubBackend.start()
        StubBackend.reset()
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.close()
        // Clears the global Koin context that get() reads, so the next test's MainActivity starts
        // without it.
        stopKoin()
    }

    @Test
    fun listShowsTheBooksReviewsAndLoadsTheNextPage() {
        // 29 more readers review book 1: with the seed's two that is 31, one more than a page
        (1..29).forEach { i ->
            val token = post("v1/user/login", """{"email":"reader$i@telvolix.test","type":"Google"}""", null)
                .substringAfter("\"token\":\"").substringBefore('"')
            // Each reader gets its own token, and so its own review, from a Google-type login with
            // no password; post throws on an HTTP error reply, so a refused review fails the test
            // here.
            post("v1/review", """{"book_id":1,"comment":"Reader $i liked it","rating":3}""", token)
        }
        openApp("amaka@telvolix.test", "reading42")
        val list = openReviews(1)

        assertEquals("Reviews (31)", text(R.id.app_bar_text))
        // The first load holds 30 rows, so of the 31 reviews exactly one is left for the next
        // page.
        assertEquals(30, list.adapter!!.itemCount)

        // Reaching the last loaded row, index 29, is what makes the list ask for the next page;
        // await then waits until that page's one row has arrived.
        list.smoothScrollToPosition(29)
        await { list.adapter!!.itemCount == 31 }
        idle()
        assertEquals(31, list.adapter!!.itemCount)

        // The seed's toxic review shows its tags, and its votes are hidden
        val toxic = row("Whoever thought")
        assertEquals("insult", toxic.findViewById<RecyclerView>(R.id.toxicity_list).getChildAt(0).let { (it as TextView).text })
        assertEquals(View.GONE, toxic.findViewById<Group>(R.id.is_this_helpful_group).visibility)
    }

    @Test
    fun helpfulVoteAndItsUndo() {
        openApp("amaka@telvolix.test", "reading42")
        openReviews(1)
        val bayos = row("A neat little puzzle")

        // The texts asserted next are read before any await, so they must come from the row's own
        // update right after the click, not from the server's reply.
        bayos.findViewById<View>(R.id.yes_text).performClick()
        assertEquals("You found this helpful", bayos.text(R.id.helpful_state_text))
        assertEquals("1 person found this helpful", bayos.text(R.id.helpful_people_text))
        // The list's state is polled on the server until the vote lands; an undone vote reads back
        // as isLiked null, not false.
        await { serverReview(1, "A neat").isLiked == true }
        assertEquals(1, serverReview(1, "A neat").like)

        bayos.findViewById<View>(R.id.undo_text).performClick()
        assertEquals(View.VISIBLE, bayos.findViewById<Group>(R.id.is_this_helpful_group).visibility)
        assertEquals("0 people found this helpful", bayos.text(R.id.helpful_people_text))
        await { serverReview(1, "A neat").isLiked == null }
        assertEquals(0, serverReview(1, "A neat").like)
    }

    @Test
    fun writeAReviewWithARatingAndSeeItListed() {
        openApp("amaka@telvolix.test", "reading42")
        openWriteReview(1)
        // The user's rating is read (the seed's 5 for amaka on book 1), and a new one sent
        await { view<SimpleRatingBar>(R.id.book_rating).rating == 5f }
        view<EditText>(R.id.written_review).setText("The clock chapter kept me up.")
        view<SimpleRatingBar>(R.id.book_rating).apply { rating = 4f; performClick() }
        // The saved rating comes back as the string "4.0", so it is compared as text, not as a
        // number.
        await { runBlocking { get<LibraryRepository>().getUserRatingForBook(1).data?.rating } == "4.0" }

        view<Button>(R.id.submit_review_button).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Review posted" }
        idle()

        openReviews(1)
        val mine = row("The clock chapter")
        assertEquals(4f, mine.findViewById<SimpleRatingBar>(R.id.user_rating_for_book).rating)
        // Book 1 had two reviews before this one: 2 + 1 = 3.
        assertEquals("Reviews (3)", text(R.id.app_bar_text))
    }

    @Test
    fun editOwnReview() {
        openApp("amaka@telvolix.test", "reading42")
        openReviews(7)
        // Tapping one's own review opens it in the write-review screen in edit mode, with its
        // rating filled in.
        row("I now tap").performClick()
        idle()

        assertEquals(View.VISIBLE, view<Group>(R.id.edit_buttons_group).visibility)
        assertEquals(4f, view<SimpleRatingBar>(R.id.book_rating).rating)
        view<EditText>(R.id.written_review).setText("Spoons, forks, the lot. Still clear.")
        view<Button>(R.id.save_changes_btn).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Changes saved" }
        // Saving returns to the list, which is reloaded; rows() stays empty until the reloaded
        // rows are laid out.
        await { homeNav.currentDestination?.id == R.id.reviewsFragment && rows().isNotEmpty() }

        // single() also proves the list holds only this one review. The expected text ends with
        // two spaces, as the row shows it.
        assertEquals("Spoons, forks, the lot. Still clear.  ", rows().single().text(R.id.review))
    }

    @Test
    fun deleteOwnReview() {
        openApp("amaka@telvolix.test", "reading42")
        openReviews(7)
        row("I now tap").performClick()
        idle()

        view<Button>(R.id.delete_review_btn).performClick()
        // The yes button belongs to the confirmation dialog, so it is looked up in the latest
        // dialog, not in the fragment's view.
        dialogButton(R.id.yes_btn).performClick()
        await { (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.success_text))?.text == "Your review has been deleted" }
        dialogButton(R.id.ok_btn).performClick()
        idle()

        assertEquals(R.id.reviewsFragment, homeNav.currentDestination?.id)
        await { text(R.id.app_bar_text) == "Reviews (0)" }
        assertEquals(0, reviewsOf(7).totalNoReviews)
    }

    @Test
    fun emptyReviewIsRefusedAndUnratedOneIsNotSent() {
        openApp("amaka@telvolix.test", "reading42")
        openWriteReview(4)
        val submit = view<Button>(R.id.submit_review_button)
        // A title alone leaves submit disabled; the written review text is what enables it.
        view<EditText>(R.id.title_text).setText("A title only")
        assertFalse(submit.isEnabled)

        view<EditText>(R.id.written_review).setText("No stars from me")
        assertTrue(submit.isEnabled)
        submit.performClick()
        // With no stars set, the click shows this toast and sends nothing, which the count of 1
        // below confirms.
        assertEquals("Kindly add a rating for this book", ShadowToast.getTextOfLatestToast())

        // Back with text typed asks first; "No" stays on the screen
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals("Are you sure you want to discard this review?", dialogText(R.id.question_text))
        dialogButton(R.id.no_btn).performClick()
        idle()
        assertEquals(R.id.writeReviewFragment, homeNav.currentDestination?.id)
        // Book 4 still has only the review it started with, so neither the unrated submit nor the
        // dialog posted anything.
        assertEquals(1, reviewsOf(4).totalNoReviews)
    }

    /**
     * bayo taps a review by amaka; the list must not open it for editing.
     */
    @Test
    fun onlyTheAuthorsOwnReviewOpensForEditing() {
        openApp("bayo@telvolix.test", "pages123")
        openReviews(7)
        row("I now tap").performClick()
        idle()
        assertEquals(R.id.reviewsFragment, homeNav.currentDestination?.id)
    }

    // Signs in on the login screen, from the welcome screen's link, and lands on the home tab
    private fun openApp(email: String, password: String) {
        // setup() drives the activity through create, start and resume before the welcome screen
        // is used.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        activity.findViewById<View>(R.id.login_here_text).performClick()
        idle()
        activity.findViewById<EditText>(R.id.enter_email).setText(email)
        activity.findViewById<EditText>(R.id.enter_password).setText(password)
        activity.findViewById<View>(R.id.lets_go_btn).performClick()
        val mainNav = Navigation.findNavController(activity, R.id.main_nav_host_fragment)
        await { mainNav.currentDestination?.id == R.id.landingEntryFragment }
        idle()
        // homeNav can only be taken once the landing screen is up, because homeFragment belongs to
        // it.
        homeNav = activity.homeFragment.findNavController()
    }

    // As the book detail page's "see all reviews" does
    private fun openReviews(bookId: Int): RecyclerView {
        homeNav.navigate(R.id.reviewsFragment, ReviewsFragmentArgs(book(bookId), 0).toBundle())
        idle()
        // Polls until the title shows a count other than 0. A book that really has no reviews ends
        // the wait at once, since its title stays "Reviews (0)".
        await { text(R.id.app_bar_text) != "Reviews (0)" || reviewsOf(bookId).totalNoReviews == 0 }
        idle()
        return view(R.id.review_list)
    }

    // As the book detail page's "write a review" does
    private fun openWriteReview(bookId: Int) {
        homeNav.navigate(R.id.writeReviewFragment, WriteReviewFragmentArgs(book(bookId), ReviewOnList()).toBundle())
        idle()
    }

    /**
     * data!! throws when the book id is unknown, so a wrong id fails the test here.
     */
    private fun book(id: Int): Book = runBlocking { get<HomeApiService>().getBookById(id.toString()).data!! }

    private fun reviewsOf(bookId: Int): ReviewResp = runBlocking { get<ReviewRepository>().getReviews(bookId, 1).data!! }

    /**
     * Searches only the first page that reviewsOf fetches, and first() throws if no comment there
     * starts so.
     */
    private fun serverReview(bookId: Int, start: String) =
        reviewsOf(bookId).reviewData!!.reviews!!.first { it.comment!!.startsWith(start) }

    /**
     * Only the rows that are laid out right now, not every item the adapter holds; row() scrolls
     * first so the wanted one is among them.
     */
    private fun rows(): List<View> {
        val list = view<RecyclerView>(R.id.review_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    // The list's row whose review starts so, scrolled into view
    private fun row(start: String): View {
        val list = view<RecyclerView>(R.id.review_list)
        // Re-read on each call, because the adapter swaps in a new list when a page or an update
        // arrives.
        val reviews = { (list.adapter as ReviewAdapter).currentList }
        await { reviews().any { it.comment!!.startsWith(start) } }
        list.scrollToPosition(reviews().indexOfFirst { it.comment!!.startsWith(start) })
        // Lets the scroll lay out and bind the row before it is looked for among the children.
        idle()
        return rows().first { it.text(R.id.review).startsWith(start) }
    }

    private fun <T : View> view(id: Int): T = currentView().findViewById(id)

    /**
     * The home graph's current fragment. requireView throws if that fragment has no view yet, so
     * callers idle after navigating.
     */
    private fun currentView(): View =
        activity.homeFragment.parentFragmentManager.primaryNavigationFragment!!.requireView()

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun dialogButton(id: Int): Button = dialog().findViewById(id)

    private fun dialogText(id: Int) = dialog().findViewById<TextView>(id).text.toString()

    /**
     * A Koin lookup by type with no qualifier and no parameters.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get(T::class, null, null)

    /**
     * Runs the main looper's tasks that fall due within the next 50 ms of Robolectric's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun await(check: () -> Boolean) {
        // The limit is five seconds of real time, since replies come from the server's threads and
        // not from the looper.
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            // Gives the network threads real time to answer between looper turns.
            Thread.sleep(20)
        }
    }

    private fun post(path: String, json: String, token: String?): String {
        // A direct request to the backend that bypasses the app; the token, when given, goes in
        // the same "token" header the app uses.
        val http = URL("http://127.0.0.1:8089/$path").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        token?.let { http.setRequestProperty("token", it) }
        http.outputStream.use { it.write(json.toByteArray()) }
        // inputStream throws on a 4xx or 5xx reply, so this returns only a successful reply's
        // body.
        return http.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
