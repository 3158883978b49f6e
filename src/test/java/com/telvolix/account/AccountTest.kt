/*
 * Drives MainActivity under Robolectric through its account tab, signed in as a seed user of
 * StubBackend, and checks both what the screens show and what the server holds afterwards. setUp
 * resets the backend, each test calls openAccountTab to log in through the real login form and
 * select the tab, and tearDown closes the activity and stops Koin. Screens are reached through
 * nested NavHostFragments: the main host, the tabs' host and the account tab's host. Server state
 * is read back with plain HttpURLConnection calls that bypass the app's client. Timing rests on
 * idling the main looper and polling: waitFor retries a check for up to 20 seconds, and
 * waitForNetwork waits until the app's OkHttp dispatcher has no running or queued calls.
 */
package com.telvolix.account

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telvolix.MainActivity
import com.telvolix.R
import com.telvolix.repo.local.UserDao
import com.telvolix.stubs.backend.StubBackend
import com.telvolix.util.FcmPrefManager
import com.telvolix.util.SharedPref
import com.telvolix.util.TelvolixFCMService
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit

/** The account tab from the app's start, signed in as a seed user of the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up in Koin's global context on every read rather than held, so after stopKoin no test
     * keeps an instance from an earlier app graph.
     */
    private val pref get() = GlobalContext.get().get<SharedPref>()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * These must match a seed user in StubBackend, because serverUser logs in again with them to
     * read the stored user.
     */
    private val email = "amaka@telvolix.test"
    private val password = "reading42"

    @Before
    fun setUp() {
        StubBackend.start()
        // Reset after start so every test begins from the backend's seed data, whatever an earlier
        // test changed.
        StubBackend.reset()
    }

    @After
    fun tearDown() {
        // The guard lets tearDown run even when a test failed before openAccountTab built the
        // activity.
        if (::controller.isInitialized) controller.close()
        // Stopped so that objects in Koin's global context do not carry over into the next test.
        stopKoin()
    }

    @Test
    fun accountPageGreetsTheUserAndOpensEachRow() {
        openAccountTab()
        assertEquals("Hi Amaka", text(R.id.account_name))
        assertEquals("Version 2.0.8", text(R.id.version_text))
        // Rows inside the account graph are checked against the account NavHost, and back_arrow
        // must return to accountFragment before the next row is tried.
        for ((row, screen) in listOf(
            R.id.account_information to R.id.accountInformationFragment,
            R.id.refer_a_friend to R.id.referralsFragment,
            R.id.notifications to R.id.notificationsFragment
        )) {
            click(row)
            assertEquals(screen, accountNav().currentDestination!!.id)
            click(R.id.back_arrow)
            assertEquals(R.id.accountFragment, accountNav().currentDestination!!.id)
        }
        // These rows leave the account tab: they open defaultWebViewFragment in the main graph
        // with the title in titleArg, so the main controller is popped by hand and the looper
        // idled before the next row.
        for ((row, title) in listOf(R.id.faq_support to "FAQ & Support", R.id.terms_and_conditions to "Terms and Conditions")) {
            click(row)
            assertEquals(R.id.defaultWebViewFragment, mainNav().currentDestination!!.id)
            assertEquals(title, mainNav().currentBackStackEntry!!.arguments!!.getString("titleArg"))
            mainNav().popBackStack()
            idle()
        }
    }

    @Test
    fun profileEditsOfNameDateOfBirthAndPhoneReachTheServer() {
        openAccountTab()
        openProfile()
        assertEquals(email, text(R.id.email))
        assertEquals("1994-03-12", text(R.id.yob))
        edit(R.id.full_name, "Amaka Okafor")
        finishName()

        click(R.id.yob)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val cap = Calendar.getInstance().apply { timeInMillis = picker.datePicker.maxDate }
        // maxDate is five calendar years before today, so a run in year Y must show Y minus 5.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 5, cap.get(Calendar.YEAR))
        // updateDate takes a zero-based month, so 0 means January.
        picker.updateDate(1990, 0, 31)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The date's update is answered before the phone's is sent, so the app stores the server's user in that order.
        waitForNetwork()
        assertEquals("1990-01-31", text(R.id.yob))

        edit(R.id.phone, "08031234567")
        // Polled through serverUser, a fresh login, because the edits reach the server at
        // different times; dob is matched only by prefix, so anything the server keeps after the
        // date still passes.
        waitFor("the server to hold the edits") {
            val user = serverUser()
            user.getString("name") == "Amaka Okafor" && user.getString("dob").startsWith("1990-01-31") &&
                user.getString("phone") == "08031234567"
        }
        // Leaving and reopening the profile shows that name and date survive a fresh load;
        // openProfile waits until full_name holds the name it is given.
        click(R.id.back_arrow)
        openProfile("Amaka Okafor")
        assertEquals("1990-01-31", text(R.id.yob))
    }

    @Test
    fun phoneIsSentOnlyAtTheLengthItsFormWantsAndARefusedEditShowsTheServersMessage() {
        openAccountTab()
        openProfile()
        // Each pair is a typed phone and the value the server must then hold; a value the form
        // does not accept sends nothing and leaves the previous one. For example, 0803111222 has
        // ten digits and leaves +2348099998888 in place, while 08031112223 has eleven and is sent.
        for ((typed, onServer) in listOf(
            "+23480" to "2348012345678", "2348099998888" to "2348012345678", "+2348099998888" to "+2348099998888",
            "0803111222" to "+2348099998888", "08031112223" to "08031112223",
            "44123456" to "08031112223", "4412345678" to "4412345678"
        )) {
            edit(R.id.phone, typed)
            // The typed value is the assertion message, so a failure names the row.
            assertEquals(typed, onServer, serverUser().getString("phone"))
        }
        // An empty name is sent on finishing and the server refuses it; the dialog's error_text
        // shows the server's message, and the stored name stays the seed one.
        edit(R.id.full_name, "")
        finishName()
        waitFor("the error dialog") { dialogTexts().contains("name cannot be empty") }
        assertEquals("Amaka Obi", serverUser().getString("name"))
    }

    @Test
    fun nameIsSentOnlyWhenTheUserFinishesEditingIt() {
        openAccountTab()
        // The name as changed on another device after this sign-in: opening the profile leaves it so.
        http("PUT", "v1/user", JSONObject().put("name", "name").put("value", "Amaka N.").toString(), token = pref.accessToken)
        openProfile()
        assertEquals("Amaka N.", serverUser().getString("name"))
        // Typing alone, even clearing the field, sends nothing, so the other device's value stays
        // and no refusal dialog appears.
        edit(R.id.full_name, "")
        edit(R.id.full_name, "Ama")
        assertEquals("Amaka N.", serverUser().getString("name"))
        assertFalse(dialogTexts().contains("name cannot be empty"))
        finishName()
        assertEquals("Ama", serverUser().getString("name"))
    }

    @Test
    fun notificationSwitchesStartFromTheServersDeviceAndAChangeReachesIt() {
        openAccountTab()
        // The tab's opening requests are answered before the device record is changed on the
        // server.
        waitForNetwork()
        // This device's settings as changed elsewhere; the account page takes them up when it is shown again.
        val device = JSONObject().put("device_model", Build.MODEL).put("device_name", Build.MANUFACTURER)
            .put("account_update", true).put("new_recommendation", false).put("announcement", true)
            .put("app_update", false).put("download_completion", true)
        http("POST", "v1/device", device.toString(), token = pref.accessToken)
        click(R.id.notifications)
        click(R.id.back_arrow)
        // Polled because the flags are read in after the page is shown again; announcement and
        // app_update are checked because the POST set them to different values.
        waitFor("the device flags") { pref.announcement() && !pref.appUpdate() }

        click(R.id.notifications)
        // The five state labels follow the POSTed flags in order: on, off, on, off, on.
        assertEquals(listOf("On", "Off", "On", "Off", "On"), listOf(R.id.account_updates_state, R.id.new_recommendation_state,
            R.id.announcements_state, R.id.app_updates_state, R.id.downloads_state).map { text(it) })
        // A switch changes its label and SharedPref at once, before any reply arrives.
        click(R.id.announcements_switch)
        assertEquals("Off", text(R.id.announcements_state))
        assertFalse(pref.announcement())
        // The server must still hold one device for this user, with only announcement changed and
        // download_completion still true, so the change updates the existing record instead of
        // adding another.
        waitFor("the server's device to change") {
            val devices = http("GET", "v1/device", null, token = pref.accessToken).getJSONArray("data")
            devices.length() == 1 && !devices.getJSONObject(0).getBoolean("announcement") &&
                devices.getJSONObject(0).getBoolean("download_completion")
        }
    }

    @Test
    fun referralIsSharedByWhatsAppEmailTwitterAndTheShareSheet() {
        openAccountTab()
        click(R.id.refer_a_friend)
        // The email intent and the share sheet must carry exactly this text: referral_message, a
        // space, then the referral link.
        val message = app.getString(R.string.referral_message) + " " + pref.referralLink
        assertTrue(pref.referralLink!!.contains("/invite/"))
        val started = shadowOf(activity)

        // With activity checking on, Robolectric resolves nothing for these intents, so the first
        // two buttons fall back to their not-installed toasts.
        shadowOf(app).checkActivities(true)
        click(R.id.whats_app_button)
        assertEquals("WhatsApp not installed on device", ShadowToast.getTextOfLatestToast())
        click(R.id.email_button)
        assertEquals("No email app installed on device", ShadowToast.getTextOfLatestToast())
        // With checking off, started intents are recorded and read back one by one through
        // nextStartedActivity.
        shadowOf(app).checkActivities(false)

        click(R.id.email_button)
        started.nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto:", it.dataString)
            assertEquals(app.getString(R.string.referral_subject), it.getStringExtra(Intent.EXTRA_SUBJECT))
            assertEquals(message, it.getStringExtra(Intent.EXTRA_TEXT))
        }
        click(R.id.twitter_button)
        started.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // Only the start of the link is pinned: the encoded referral link as url, then the
            // text parameter.
            assertTrue(it.dataString!!.startsWith("http://www.twitter.com/intent/tweet?url=${Uri.encode(pref.referralLink)}&text="))
        }
        click(R.id.more_button)
        started.nextStartedActivity.let {
            // The share sheet wraps the plain send intent in EXTRA_INTENT, and its text is the
            // same message.
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            assertEquals(message, it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun myMembershipOpensTheServersMembershipPage() {
        openAccountTab()
        click(R.id.subscription)
        // Polled because the membership page opens only after a request, which also sets
        // refreshedMembership.
        waitFor("the membership page") { mainNav().currentDestination!!.id == R.id.membershipWebViewFragment }
        val url = mainNav().currentBackStackEntry!!.arguments!!.getString("webUrlArg")!!
        // Built as base_url plus membership, with the current access token and the app's version
        // as query parameters.
        assertEquals(app.getString(R.string.base_url) + "membership?token=${pref.accessToken}&version=2.0.8", url)
        assertTrue(pref.refreshedMembership())
        // The web page is the main host's primary navigation fragment, and its WebView must have
        // loaded the same URL it was given.
        val page = mainHost().childFragmentManager.primaryNavigationFragment!!.requireView()
        assertEquals(url, shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun faqRowLoadsTheFaqPage() {
        openAccountTab()
        click(R.id.faq_support)
        val page = mainHost().childFragmentManager.primaryNavigationFragment!!.requireView()
        // This URL is absolute, not built from base_url.
        assertEquals(
            "https://reading-app.example/Info/FAQsMobileAndroid?pageConfig=no-header-and-footer",
            shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl
        )
    }

    @Test
    fun signOutClearsTheUserAndReturnsToLogin() {
        openAccountTab()
        openProfile()
        click(R.id.sign_out)
        // Signing out asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the login screen") { mainNav().currentDestination?.id == R.id.loginFragment }
        assertFalse(pref.isLoggedIn())
        assertEquals(null, pref.accessToken)
        // The local user table is read through UserDao inside runBlocking and must be empty.
        assertTrue(runBlocking { GlobalContext.get().get<UserDao>().getUser() }.isEmpty())
    }

    @Test
    fun aNewPushTokenIsKeptAndAMessageIsHandled() {
        // Each delivery builds a new service, creates it and hands the intent to onStartCommand.
        fun deliver(intent: Intent) = Robolectric.buildService(TelvolixFCMService::class.java, intent).create().startCommand(0, 1)
        deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "token-1"))
        // The token lives in FcmPrefManager's own preferences file, so clearing SharedPref must
        // leave it in place.
        val kept = app.getSharedPreferences(FcmPrefManager.PREF_KEY, Context.MODE_PRIVATE)
        assertEquals("token-1", kept.getString(FcmPrefManager.FCM_TOKEN, null))
        pref.clear()
        assertEquals("token-1", kept.getString(FcmPrefManager.FCM_TOKEN, null))

        // The data map and the notification body are logged together under the tag FCM message,
        // the map printed first.
        deliver(Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("book", "7").putExtra(RemoteMessage.EXTRA_NOTIFICATION_BODY, "New book"))
        assertTrue(ShadowLog.getLogsForTag("FCM message").any { it.msg == "{book=7} New book" })

        // Signing in registers this device with the kept token.
        openAccountTab()
        // Signing in later registers the device with the kept token, and the server must hold
        // exactly one device.
        waitFor("the device's token") {
            http("GET", "v1/device", null, token = pref.accessToken).getJSONArray("data")
                .let { it.length() == 1 && it.getJSONObject(0).getString("device_token") == "token-1" }
        }
    }

    // The app's start: the welcome screen's login link, the seed user's sign-in, then the account tab.
    private fun openAccountTab() {
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // On a first start the welcome screen comes first, so its login link is followed before
        // the form is filled.
        activity.findViewById<View>(R.id.login_here_text).performClick()
        idle()
        activity.findViewById<TextView>(R.id.enter_email).text = email
        activity.findViewById<TextView>(R.id.enter_password).text = password
        activity.findViewById<View>(R.id.lets_go_btn).performClick()
        // The tabs are up once the main destination is landingEntryFragment.
        waitFor("the tabs") { mainNav().currentDestination?.id == R.id.landingEntryFragment }
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.account_nav_graph
        // A non-empty name also shows the user's load has finished on the account page.
        waitFor("the account page") { accountNav().currentDestination?.id == R.id.accountFragment && text(R.id.account_name) != "" }
    }

    private fun openProfile(name: String = "Amaka Obi") {
        click(R.id.account_information)
        waitFor("the profile") { text(R.id.full_name) == name }
        // The profile's own load is answered before a test edits, so the replies cannot overwrite
        // each other's stored user.
        waitForNetwork()
    }

    private fun mainHost() = activity.supportFragmentManager.findFragmentById(R.id.main_nav_host_fragment) as NavHostFragment
    private fun mainNav() = mainHost().navController
    /**
     * The tabs' host is the main host's primary navigation fragment, and the account tab's
     * NavHostFragment is found there by this tag.
     */
    private fun accountHost() = mainHost().childFragmentManager.primaryNavigationFragment!!
        .childFragmentManager.findFragmentByTag("bottomNavigation#3") as NavHostFragment
    private fun accountNav() = accountHost().navController
    /**
     * view and text look only inside the account tab's current screen, so ids on main-graph pages
     * such as the web views are not found here.
     */
    private fun screen(): Fragment = accountHost().childFragmentManager.primaryNavigationFragment!!
    private fun view(id: Int): View = screen().requireView().findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()

    private fun click(id: Int) {
        view(id).performClick()
        idle()
    }

    /**
     * Setting the text fires the field's listeners; any request they start is awaited.
     */
    private fun edit(id: Int, value: String) {
        (view(id) as TextView).text = value
        waitForNetwork()
    }

    // The keyboard's action key on the name field.
    private fun finishName() {
        (view(R.id.full_name) as TextView).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitForNetwork()
    }

    /**
     * Dialogs without error_text give null entries; contains still works on such a list.
     */
    private fun dialogTexts() = ShadowDialog.getShownDialogs().map { it.findViewById<TextView>(R.id.error_text)?.text?.toString() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each pass idles the main looper before checking, so posted work runs, then sleeps 20 ms so
     * network threads can answer; after 20 seconds check throws IllegalStateException naming what.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    // Every request the app's client has under way answered and handled.
    private fun waitForNetwork() {
        // The dispatcher of the OkHttpClient that Retrofit was built with; the cast fails if the
        // call factory is anything else.
        val dispatcher = (GlobalContext.get().get<Retrofit>().callFactory() as OkHttpClient).dispatcher()
        waitFor("the network") { dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0 }
        // One more idle so callbacks posted as the last call finished also run.
        idle()
    }

    /**
     * Logs in afresh and returns the login reply's data, which is the user as the server holds it.
     */
    private fun serverUser() = http("POST", "v1/user/login", JSONObject().put("email", email).put("password", password).toString())
        .getJSONObject("data")

    /**
     * The token goes in a header named token, and a body is sent as JSON; reading inputStream
     * throws on an error status, so a refused request fails the test.
     */
    private fun http(method: String, path: String, body: String?, token: String? = null): JSONObject {
        val connection = URL(app.getString(R.string.base_url) + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("token", it) }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return JSONObject(connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
    }
}
