/*
 * Exercises the app shell around the screens: the first-run welcome and onboarding path, sign-in
 * to the landing screen, the bottom tabs and their separate back stacks, the socket hand-shake, a
 * book deep link, the app-rating dialog and the offline banner. Each test starts MainActivity
 * through launch, which stores the controller for tearDown; signedIn marks the first run done so
 * the app opens on login, then signs in through that screen. NavHostFragments are nested: the main
 * host shows a landing fragment whose children are NavHostFragments, one per tab graph, and
 * tabHost picks one by graph id. StubBackend is reset before each test.
 */
package com.telvolix.landing

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.github.nkzawa.socketio.client.IO
import com.telvolix.MainActivity
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.home.model.SectionBooks
import com.telvolix.reader.model.ReadLogReq
import com.telvolix.repo.HomeRepository
import com.telvolix.repo.ReaderRepository
import com.telvolix.stubs.backend.StubBackend
import com.telvolix.util.SharedPref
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ShellTest {

    /**
     * Robolectric's Application for the current test; pref wraps it anew on each read.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val pref get() = SharedPref(app)
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        StubBackend.start()
        StubBackend.reset()
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.close()
        // StubBackend is not reset here; setUp resets it before the next test.
        stopKoin()
    }

    /**
     * Runs only tasks already due on the main looper, without moving its clock, until the
     * condition holds or the deadline passes; the condition is then asserted once more, so a
     * timeout fails the test. seconds = 15 gives a 15 000 ms deadline.
     */
    private fun idleUntil(seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition() || System.currentTimeMillis() > end) break
            Thread.sleep(20)
        }
        assertTrue("condition not met in time", condition())
    }

    /**
     * Builds, creates and resumes MainActivity with the optional intent, stores its controller for
     * tearDown, and drains the main looper so the first destination is set.
     */
    private fun launch(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }

    /**
     * The top-level NavController of the main host fragment.
     */
    private val MainActivity.navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.main_nav_host_fragment) as NavHostFragment).navController

    private fun MainActivity.tabHost(graphId: Int): NavHostFragment {
        // The landing screen is the main host's primary navigation fragment; among its children,
        // first picks the NavHostFragment with the given graph and throws if there is none.
        val landing = supportFragmentManager.findFragmentById(R.id.main_nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        return landing.childFragmentManager.fragments.filterIsInstance<NavHostFragment>()
            .first { it.navController.graph.id == graphId }
    }

    private fun MainActivity.tabController(graphId: Int): NavController = tabHost(graphId).navController

    /** A returning reader: the login screen with a seeded account, as a person would sign in. */
    private fun signedIn(intent: Intent? = null): MainActivity {
        // With the first-run flag cleared the app opens on login, so the e-mail field exists right
        // after launch.
        pref.setFirstTimeNotAnyMore()
        val activity = launch(intent)
        activity.findViewById<EditText>(R.id.enter_email).setText("amaka@telvolix.test")
        activity.findViewById<EditText>(R.id.enter_password).setText("reading42")
        activity.findViewById<Button>(R.id.lets_go_btn).performClick()
        // Sign-in counts as done once the main graph reaches the landing entry.
        idleUntil { activity.navController.currentDestination?.id == R.id.landingEntryFragment }
        return activity
    }

    @Test
    fun firstRunShowsWelcomeThenOnboardingThenLogin() {
        val activity = launch()
        // With no pref set, the app starts on the welcome page.
        assertEquals(R.id.welcomeFragment, activity.navController.currentDestination?.id)
        activity.findViewById<Button>(R.id.get_started_now_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.onboardingFragment, activity.navController.currentDestination?.id)
        activity.findViewById<TextView>(R.id.skip_text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.loginFragment, activity.navController.currentDestination?.id)
        // Leaving onboarding clears the first-run flag, the flag that sends later starts straight
        // to login.
        assertFalse(pref.isFirstTime())
    }

    @Test
    fun laterRunGoesStraightToLogin() {
        pref.setFirstTimeNotAnyMore()
        val activity = launch()
        assertEquals(R.id.loginFragment, activity.navController.currentDestination?.id)
    }

    @Test
    fun tabsSwitchAndKeepTheirStacks() {
        val activity = signedIn()
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Opening a book list inside the home tab gives that tab a two-deep stack to keep across
        // switches.
        activity.tabController(R.id.home_nav_graph)
            .navigate(R.id.action_homeFragment_to_bookListFragment, android.os.Bundle().apply {
                // The book list takes its section as a parcelable argument named sectionArg.
                putParcelable("sectionArg", SectionBooks(title = "Fiction", books = listOf(Book(id = 1))))
            })
        shadowOf(Looper.getMainLooper()).idle()

        bottomNav.selectedItemId = R.id.explore_nav_graph
        shadowOf(Looper.getMainLooper()).idle()
        val landing = activity.supportFragmentManager.findFragmentById(R.id.main_nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        // The other tab hosts are hidden rather than removed, so the explore host is the only one
        // not hidden.
        val shown = landing.childFragmentManager.fragments.filterIsInstance<NavHostFragment>().filter { !it.isHidden }
        assertEquals(listOf(R.id.explore_nav_graph), shown.map { it.navController.graph.id })

        bottomNav.selectedItemId = R.id.home_nav_graph
        shadowOf(Looper.getMainLooper()).idle()
        // Back on home, the book list shows again, so the tab's stack was kept.
        assertEquals(R.id.bookListFragment, activity.tabController(R.id.home_nav_graph).currentDestination?.id)

        // Home again: from the sub-screen back to the home page, then on the home page (it scrolls to the top).
        repeat(2) {
            // The first re-select pops to the home page and the second stays there, so the same
            // assert holds both times.
            bottomNav.selectedItemId = R.id.home_nav_graph
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(R.id.homeFragment, activity.tabController(R.id.home_nav_graph).currentDestination?.id)
        }
    }

    @Test
    fun socketHandShakeSendsTheDeviceDetails() {
        // The socket.io client keeps one connection per address for the JVM: earlier tests' activities hold it
        (IO::class.java.getDeclaredField("managers").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        signedIn()
        // The app gives each connection attempt 20 s and tries a failed one again up to 5 times, 5 to 20 s apart:
        // its hand-shake may take all of that.
        idleUntil(6 * 20 + 5 * 20) { StubBackend.socketMessages().any { it.contains(pref.accessToken!!) } }
        // The first message carrying the signed-in access token is the hand-shake; the wait above
        // allows 6 × 20 + 5 × 20 = 220 s for it, and it must also hold APP and the fixed value
        // checked below.
        val message = StubBackend.socketMessages().first { it.contains(pref.accessToken!!) }
        assertTrue(message, message.contains("APP") && message.contains("230020008"))
    }

    @Test
    fun bookDeepLinkOpensTheBook() {
        // The app is started with a view intent for book 4 and then signed in, and the book opens
        // in the home tab afterwards.
        val activity = signedIn(Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/book/4")))
        idleUntil { activity.tabController(R.id.home_nav_graph).currentDestination?.id == R.id.bookDetailFragment }
        // A lambda, so each check looks up the tab's current page again instead of holding a view
        // from an earlier fragment.
        val page = { activity.tabHost(R.id.home_nav_graph).childFragmentManager.primaryNavigationFragment!!.requireView() }
        idleUntil {
            page().findViewById<TextView>(R.id.book_name).text.toString() == "The Cartographer's Daughter" &&
                page().findViewById<RecyclerView>(R.id.related_book_list).childCount > 0
        }
        // Once the page is open, the activity reports no book left from the link.
        assertEquals(null, activity.getBookDetailFromDeepLink())
    }

    @Test
    fun appRatingDialogRateUsOpensTheStoreAndNotNowAsksLater() {
        val activity = signedIn()
        // Repositories come from Koin to set server state and read it back without going through
        // the screens.
        val koin = GlobalContext.get()
        // The server is given a reading log before the rating prompt is requested.
        runBlocking { koin.get<ReaderRepository>().realTimeReadLog(ReadLogReq(1, "", 10, 2, 20)) }

        // Asks for the prompt; the answer arrives asynchronously, so the dialog is awaited rather
        // than expected at once.
        activity.getAppRated()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<Button>(R.id.not_now_btn) != null }
        ShadowAlertDialog.getLatestAlertDialog()!!.findViewById<Button>(R.id.not_now_btn).performClick()
        // Not now is recorded on the server: showPopUp turns false.
        idleUntil { runBlocking { koin.get<HomeRepository>().getAppRated() }.data?.showPopUp == false }

        // A further reading log is sent, then the prompt is requested again and shows once more.
        runBlocking { koin.get<ReaderRepository>().realTimeReadLog(ReadLogReq(7, "", 10, 2, 20)) }
        activity.getAppRated()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<Button>(R.id.rate_us_btn)?.isShown == true }
        ShadowAlertDialog.getLatestAlertDialog()!!.findViewById<Button>(R.id.rate_us_btn).performClick()
        // Rate us starts an activity for the store page; shadowOf(activity) records started
        // intents instead of launching them.
        assertEquals("market://details?id=com.telvolix", shadowOf(activity).nextStartedActivity.data.toString())
        // The server then records the app as rated.
        idleUntil { runBlocking { koin.get<HomeRepository>().getAppRated() }.data?.hasRated == true }
    }

    @Test
    fun offlineBannerShowsAndHides() {
        val activity = signedIn()
        val banner = activity.findViewById<TextView>(R.id.network_error_view)
        assertEquals(View.GONE, banner.visibility)
        // Robolectric's shadow keeps the network callbacks the app registered, so calling them
        // acts as the network going down and coming back.
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork!!
        // onLost goes to every registered callback, so the banner's listener is reached whichever
        // one it is.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, banner.visibility)
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, banner.visibility)
    }
}
