/*
 * Runs MainActivity under Robolectric from a first start through login, registration, password
 * reset, interest choice and social sign-in, with StubBackend reset before each test. Views are
 * found on the activity and the screen is read from the main NavController's current destination.
 * Dialog texts come from ShadowDialog's latest dialog. Every action idles the main looper; replies
 * from the backend are awaited with waitFor, which polls for at least five seconds. tearDown
 * closes the activity and stops Koin, so each test starts from a fresh app graph.
 */
package com.telvolix.auth

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.MainActivity
import com.telvolix.R
import com.telvolix.stubs.backend.StubBackend
import com.telvolix.util.SharedPref
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The sign-up and sign-in screens, from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        StubBackend.start()
        StubBackend.reset()
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.close()
        stopKoin()
    }

    private fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /** A first start: the welcome screen, then its login link. */
    private fun startAtLogin() {
        launch()
        click(R.id.login_here_text)
        // On a first start the welcome screen is shown, and its link leads to loginFragment.
        assertEquals(R.id.loginFragment, destination())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Null until the graph has a destination.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.main_nav_host_fragment).currentDestination?.id

    /**
     * The cast to T is not checked here, so a wrong type fails where the view is used.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /**
     * setText fires the field's watchers, such as the ones that enable the login button.
     */
    private fun type(id: Int, text: String) {
        view<EditText>(id).setText(text)
        idle()
    }

    /** Lets the app's calls to the backend answer. */
    private fun waitFor(condition: () -> Boolean) {
        // 250 tries with a 20 ms sleep give at least five seconds; on failure the message names
        // the current destination's resource entry.
        repeat(250) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out; on ${activity.resources.getResourceEntryName(destination()!!)}")
    }

    private fun dialogText(id: Int): String? {
        // Waits for a dialog to be showing, then reads the text of the given id, which must exist
        // in that dialog.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(id).text?.toString()
    }

    private fun logIn(email: String, password: String) {
        type(R.id.enter_email, email)
        // The button stays disabled until both fields hold text.
        assertFalse(view<View>(R.id.lets_go_btn).isEnabled)
        type(R.id.enter_password, password)
        assertTrue(view<View>(R.id.lets_go_btn).isEnabled)
        click(R.id.lets_go_btn)
    }

    /** Plays the sign-in screen that the fragment started, and hands its result back. */
    private fun answerSignIn() {
        // The sign-in button starts an activity for result; its class is read from the intent and
        // that activity is built and set up, so it sets its result while starting. The result code
        // and intent are then handed back to the main activity, as if the sign-in had returned.
        val started = shadowOf(activity).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.intent.component!!.className) as Class<Activity>
        val signIn = Robolectric.buildActivity(type, started.intent).setup().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        idle()
    }

    @Test
    fun logInWithEmailGoesToTheTabs() {
        startAtLogin()
        logIn("amaka@telvolix.test", "reading42")
        waitFor { destination() == R.id.landingEntryFragment }
        // A new SharedPref over the application reads the values the app stored.
        val pref = SharedPref(RuntimeEnvironment.getApplication())
        assertTrue(pref.isLoggedIn() && pref.interestsSelected())
        assertEquals("amaka@telvolix.test", pref.userEmail)
    }

    @Test
    fun wrongPasswordShowsTheErrorDialogAndAnUnknownEmailTheEmailError() {
        startAtLogin()
        logIn("amaka@telvolix.test", "wrong-one")
        // A known email with a wrong password shows the server's message in a dialog; an unknown
        // email instead shows the inline email_error and stays on login.
        assertEquals("Incorrect password", dialogText(R.id.error_text))
        ShadowDialog.getLatestDialog().dismiss()

        type(R.id.enter_email, "nobody@telvolix.test")
        click(R.id.lets_go_btn)
        waitFor { view<View>(R.id.email_error).visibility == View.VISIBLE }
        assertEquals(R.id.loginFragment, destination())
    }

    @Test
    fun registerANewUserThenTheInterests() {
        startAtLogin()
        click(R.id.sign_up_instead_text)
        assertEquals(R.id.registerFragment, destination())
        // The country picker starts on 234.
        assertEquals("+234", "+" + view<com.hbb20.CountryCodePicker>(R.id.number_picker).selectedCountryCode)

        type(R.id.enter_email, "dapo@telvolix.test")
        type(R.id.enter_your_first_name, "Dapo")
        type(R.id.enter_password, "secret77")
        type(R.id.phone_number_edit, "8031234567")
        click(R.id.date_of_birth_edit)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The month is zero-based, so 4 is May, and the field shows the picked date as yyyy-MM-dd.
        picker.updateDate(1999, 4, 17)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("1999-05-17", view<TextView>(R.id.date_of_birth_edit).text.toString())

        click(R.id.lets_go_btn)
        waitFor { destination() == R.id.userInterestFragment }
        // A new account is signed in at once and sent on to choose interests.
        assertTrue(SharedPref(RuntimeEnvironment.getApplication()).isLoggedIn())
    }

    @Test
    fun registerChecksTheFormInOrderAndATakenEmailShowsTheDialog() {
        startAtLogin()
        click(R.id.sign_up_instead_text)
        // Each click shows the error of the first field still failing: email format, then phone
        // length, then the missing date.
        type(R.id.enter_email, "not-an-email")
        type(R.id.enter_your_first_name, "Bayo")
        type(R.id.enter_password, "pages123")
        click(R.id.lets_go_btn)
        assertEquals(View.VISIBLE, view<View>(R.id.email_error).visibility)

        type(R.id.enter_email, "bayo@telvolix.test")
        type(R.id.phone_number_edit, "12")
        click(R.id.lets_go_btn)
        assertEquals(View.VISIBLE, view<View>(R.id.phone_number_error).visibility)

        type(R.id.phone_number_edit, "8023456789")
        click(R.id.lets_go_btn)
        assertEquals(View.VISIBLE, view<View>(R.id.date_error).visibility)

        click(R.id.date_of_birth_edit)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The latest date offered is five years back.
        assertTrue(picker.datePicker.maxDate < System.currentTimeMillis() - 4L * 365 * 86_400_000)
        // Accepting the picker's starting date fills the last field, so the form passes and the
        // request reaches the server, which refuses the taken email.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        click(R.id.lets_go_btn)
        assertEquals("An account with this email already exists", dialogText(R.id.error_text))
        assertEquals(R.id.registerFragment, destination())
    }

    @Test
    fun resetPasswordWithAKnownEmailAndWithNone() {
        startAtLogin()
        click(R.id.forgot_pass_text)
        assertEquals(R.id.resetPassFragment, destination())

        // An empty email is refused in the app with a dialog, before any request.
        click(R.id.lets_go_btn)
        assertEquals("Please enter a valid email address", dialogText(R.id.error_text))
        ShadowDialog.getLatestDialog().dismiss()

        type(R.id.enter_email, "bayo@telvolix.test")
        click(R.id.lets_go_btn)
        // The confirmation dialog has email_text and appears only after the reply, so it is waited
        // for.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.email_text) != null }
        assertEquals("bayo@telvolix.test", dialogText(R.id.email_text))
    }

    @Test
    fun pickThreeInterestsThenSuccessThenTheTabs() {
        startAtLogin()
        logIn("chidi@telvolix.test", "chapter99")
        waitFor { destination() == R.id.userInterestFragment }
        val list = view<RecyclerView>(R.id.user_interest_list)
        // Clicks go to laid-out child views, so all six must be laid out, not only present in the
        // adapter.
        waitFor { list.adapter!!.itemCount == 6 && list.childCount == 6 }

        (0..2).forEach { list.getChildAt(it).performClick() }
        assertEquals(View.VISIBLE, view<View>(R.id.lets_go_btn).visibility)
        list.getChildAt(2).performClick()
        assertEquals("2 selected", view<TextView>(R.id.selected_amount_text).text.toString())
        assertEquals(View.INVISIBLE, view<View>(R.id.lets_go_btn).visibility)
        list.getChildAt(3).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.lets_go_btn).visibility)

        click(R.id.lets_go_btn)
        waitFor { destination() == R.id.successFragment }
        assertTrue(SharedPref(RuntimeEnvironment.getApplication()).interestsSelected())
        // The success screen moves on after a delay; advancing the looper clock 1600 ms passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(R.id.landingEntryFragment, destination())
    }

    @Test
    fun turningTheDeviceOnTheSuccessScreenStillLeadsToTheTabs() {
        startAtLogin()
        logIn("chidi@telvolix.test", "chapter99")
        waitFor { destination() == R.id.userInterestFragment }
        click(R.id.skip_text)
        assertEquals(R.id.successFragment, destination())
        // recreate destroys and rebuilds the activity on the success screen; the delayed move to
        // the tabs must still happen.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(R.id.landingEntryFragment, destination())
    }

    @Test
    fun googleSignInOpensAnAccountAndAsksForInterests() {
        startAtLogin()
        click(R.id.google_btn)
        answerSignIn()
        waitFor { destination() == R.id.userInterestFragment }
        // The email comes from the sign-in result; a new account goes on to choose interests.
        assertEquals("ada@example.com", SharedPref(RuntimeEnvironment.getApplication()).userEmail)
    }

    @Test
    fun facebookSignInLogsInTheSameWay() {
        startAtLogin()
        click(R.id.facebook_btn)
        answerSignIn()
        waitFor { destination() == R.id.userInterestFragment }
        assertEquals("ada@example.com", SharedPref(RuntimeEnvironment.getApplication()).userEmail)
    }

    @Test
    fun aReturningUserSkipsLogin() {
        startAtLogin()
        logIn("bayo@telvolix.test", "pages123")
        waitFor { destination() == R.id.landingEntryFragment }
        // The second launch builds a new activity over the same stored values; with the user
        // logged in and interests chosen, it starts on the tabs.
        activity.finish()

        launch()
        assertEquals(R.id.landingEntryFragment, destination())
    }
}
