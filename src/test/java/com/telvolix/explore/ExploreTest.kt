/*
 * Signs the seed user in through MainActivity before every test, opens the explore tab, and checks
 * its categories, section pages, search dialog, search results, saving to the library and the path
 * to a book's details and reviews. setUp marks the first start as done, so the app opens straight
 * on the login form. It then waits for the explore list to fill and for all the app's requests to
 * settle. Views are looked up only in the explore tab's current screen, through its
 * NavHostFragment found by walking the whole fragment tree, and hidden views count as absent.
 * waitFor advances the main looper in 20 ms steps for up to ten seconds.
 */
package com.telvolix.explore

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.MainActivity
import com.telvolix.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telvolix.explore.adapter.ExploreAdapter
import com.telvolix.explore.fragment.SearchDialogFragment
import com.telvolix.repo.local.ExploreDao
import com.telvolix.repo.local.BookDao
import com.telvolix.stubs.backend.StubBackend
import com.telvolix.util.SharedPref
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import java.time.Duration

/** The explore tab from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ExploreTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun start() {
        StubBackend.start()
        StubBackend.reset()
        // With the first start marked done, the login form is shown at once, so its fields are
        // filled without the welcome screen's link.
        SharedPref(RuntimeEnvironment.getApplication()).setFirstTimeNotAnyMore()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        activity.findViewById<EditText>(R.id.enter_email).setText("amaka@telvolix.test")
        activity.findViewById<EditText>(R.id.enter_password).setText("reading42")
        activity.findViewById<View>(R.id.lets_go_btn).performClick()
        // The bottom navigation exists once the tabs screen is up.
        waitFor { activity.findViewById<BottomNavigationView>(R.id.bottom_nav) != null }
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.explore_nav_graph
        // visible returns null while the list is missing or hidden, so this waits until it is
        // shown with at least one item.
        waitFor { ((visible(R.id.explore_list) as? RecyclerView)?.adapter?.itemCount ?: 0) > 0 }
        // The other tabs' first loads (the library's among them, which rewrites the stored books) answered first
        waitForCalls()
    }

    private fun waitForCalls() {
        val calls = (GlobalContext.get().get<Retrofit>().callFactory() as OkHttpClient).dispatcher()
        waitFor { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 }
        // The extra 300 ms lets work started by the last replies finish before the looper is
        // idled.
        Thread.sleep(300)
        idle()
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.close()
        stopKoin()
    }

    @Test
    fun categoriesAreListedAndKept() {
        // Three categories, in the server's order, and the same three parent sections kept in
        // ExploreDao.
        assertEquals(listOf("Fiction", "Learning & Living", "Poetry"),
            (list(R.id.explore_list).adapter as ExploreAdapter).currentList.map { it.title })
        assertEquals(3, runBlocking { GlobalContext.get().get<ExploreDao>().getParentSections() }.size)

        // The first category's nested list holds its sections as laid-out children.
        val fiction = list(R.id.explore_list).getChildAt(0).findViewById<RecyclerView>(R.id.section_list)
        assertEquals(listOf("Mystery", "Fantasy", "Science Fiction"), texts(fiction, R.id.section_text))
    }

    @Test
    fun aCategoryTitleShowsItsSections() {
        // The title opens that category's page, whose app bar shows its name.
        list(R.id.explore_list).getChildAt(1).findViewById<View>(R.id.explore_title).performClick()
        waitFor { visible(R.id.sections_list)?.let { (it as RecyclerView).adapter!!.itemCount > 0 } == true }
        assertEquals("Learning & Living", (visible(R.id.app_bar_text) as TextView).text)
        assertEquals(listOf("Popular Science", "Self-Help"), texts(visible(R.id.sections_list) as RecyclerView, R.id.section_title_text))
    }

    @Test
    fun typingATermShowsSuggestions() {
        val dialog = openSearch()
        // Setting the text alone, without the search key, fills the suggestion list.
        dialog.requireView().findViewById<EditText>(R.id.search_edit).setText("light")
        val suggestions = dialog.requireView().findViewById<RecyclerView>(R.id.search_req_list)
        waitFor { suggestions.adapter!!.itemCount > 0 }
        assertEquals(listOf("The Lighthouse Keeper's Clock"), texts(suggestions, R.id.search_result_text))
    }

    @Test
    fun aSearchShowsItsResultsAndOneWithNoneShowsTheEmptyState() {
        search("lighthouse")
        assertEquals("The Lighthouse Keeper's Clock", texts(list(R.id.search_result_list), R.id.book_name).first())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_search_group).visibility)

        // Popping back to exploreFragment keeps it on the stack, so search_text is shown again for
        // the second search.
        navHost(R.id.explore_nav_graph).navController.popBackStack(R.id.exploreFragment, false)
        idle()
        search("zzqx")
        waitFor { visible(R.id.empty_search_group) != null }
        assertEquals(0, list(R.id.search_result_list).adapter!!.itemCount)
    }

    @Test
    fun aBookIsSavedFromTheResultsAndRemovedAgain() {
        search("lighthouse")
        val books = GlobalContext.get().get<BookDao>()
        val card = list(R.id.search_result_list).getChildAt(0)
        // The same button adds and then removes the book; each change is awaited through its
        // toast, since the stored books change only after the reply.
        card.findViewById<View>(R.id.add_to_library).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.book_added) }
        assertTrue(runBlocking { books.getAllBooks() }.any { it.id == 1 })

        card.findViewById<View>(R.id.add_to_library).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.book_removed) }
        assertTrue(runBlocking { books.getAllBooks() }.none { it.id == 1 })
    }

    @Test
    fun aResultOpensTheBooksDetailAndFromThereItsReviews() {
        search("lighthouse")
        // A result card opens the book's details inside the explore graph, and see_all_reviews_btn
        // leads on from there to the reviews.
        list(R.id.search_result_list).getChildAt(0).performClick()
        idle()
        val explore = navHost(R.id.explore_nav_graph).navController
        assertEquals(R.id.bookDetailFragment, explore.currentDestination?.id)
        waitFor { visible(R.id.see_all_reviews_btn) != null }
        visible(R.id.see_all_reviews_btn)!!.performClick()
        idle()
        assertEquals(R.id.reviewsFragment, explore.currentDestination?.id)
    }

    private fun openSearch(): SearchDialogFragment {
        visible(R.id.search_text)!!.performClick()
        idle()
        // The dialog may sit anywhere in the fragment tree; single fails if there is none or more
        // than one.
        return fragments(activity.supportFragmentManager).filterIsInstance<SearchDialogFragment>().single()
    }

    /** Submits [term] from the keyboard's search key and waits for the result list. */
    private fun search(term: String) {
        val edit = openSearch().requireView().findViewById<EditText>(R.id.search_edit)
        edit.setText(term)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Results count as loaded once the list is shown, the progress bar is gone and an adapter
        // is attached.
        waitFor { visible(R.id.search_result_list) != null && visible(R.id.progressBar) == null &&
            (visible(R.id.search_result_list) as RecyclerView).adapter != null }
        // The results' library load, which rewrites the stored books, answered too
        waitForCalls()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // idleFor moves the looper clock ahead 20 ms, so delayed messages that fall due in
            // that step also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Every fragment depth-first, each followed by its children.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * The first NavHostFragment whose graph has this id; first throws NoSuchElementException if
     * there is none.
     */
    private fun navHost(graph: Int) = fragments(activity.supportFragmentManager)
        .filterIsInstance<NavHostFragment>().first { it.navController.graph.id == graph }

    /** The shown view with this id in the explore tab's current screen, or null. */
    private fun visible(id: Int): View? = navHost(R.id.explore_nav_graph).childFragmentManager.primaryNavigationFragment
        ?.view?.findViewById<View>(id)?.takeIf { it.isShown }

    /**
     * Use only when the list is shown, since a null from visible fails the cast.
     */
    private fun list(id: Int) = visible(id) as RecyclerView

    /**
     * Reads only laid-out children, not every item in the adapter.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
}
