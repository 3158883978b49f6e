/*
 * Registration screen that creates an account in one of three ways: a native form, Google sign-in,
 * or Facebook login. Each path builds a RegReq and passes it to registerUser, which observes the
 * view model's result, logs a success event, marks the user logged in and navigates on, or maps
 * the error text to a field error or a dialog. The form's submit button is enabled only while
 * email, name and password are all non-empty, tracked by three flags that text watchers update.
 * Google and Facebook both return through onActivityResult, which feeds the Facebook callback
 * manager and picks out the Google request code.
 */
package com.telvolix.auth.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.telvolix.R
import com.telvolix.auth.AuthViewModel
import com.telvolix.auth.model.RegReq
import com.telvolix.util.EMAIL_PARAM
import com.telvolix.util.ENTRY_TYPE_PARAM
import com.telvolix.util.FACEBOOK_ENTRY
import com.telvolix.util.GOOGLE_ENTRY
import com.telvolix.util.NATIVE_ENTRY
import com.telvolix.util.SUCCESSFUL_REGISTRATION_EVENT
import com.telvolix.util.SharedPref
import com.telvolix.util.hideNetworkError
import com.telvolix.util.isEmailValid
import com.telvolix.util.logTelvolixEvent
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showErrorViews
import com.telvolix.util.showLoader
import com.telvolix.util.showToast
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.LoggingBehavior
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_register.*
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterFragment : Fragment() {

    private val viewModel: AuthViewModel by viewModel()
    private val pref: SharedPref by inject()
    /**
     * Each flag records whether its field is non-empty; only the text watchers write them, and
     * together they gate lets_go_btn.
     */
    private var nameFilled = false
    private var emailFilled = false
    private var passwordFilled = false
    /**
     * Latest allowed birth date, set in onCreate to today minus five years; it is also where the
     * picker opens until a date has been chosen.
     */
    private var maxDate: Calendar? = null
    /**
     * Last picked birth date; null until the first pick, after which the dialog reopens on it.
     */
    private var setDate: Calendar? = null
    /**
     * Built by setPickerListener; it must be assigned before a dialog is created, or that dialog
     * has no listener and picks are lost.
     */
    private var date: DatePickerDialog.OnDateSetListener? = null
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var callbackManager: CallbackManager? = null
    /**
     * Set only by a successful Facebook login callback; facebook_btn uses it to choose which login
     * path to start.
     */
    private var fbAccessToken: AccessToken? = null
    private var fbReadPermissions = listOf("public_profile", "email", "user_friends")
    /**
     * Screen density passed to showErrorViews; it stays 0 until onViewCreated reads it.
     */
    private var scale: Float = 0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        maxDate = Calendar.getInstance()
        // Subtracting five years from now gives the cap used as the picker's maxDate.
        maxDate?.add(Calendar.YEAR, -5)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sign_in_instead_text.setOnClickListener {
            findNavController().popBackStack()
        }

        initFacebook()
        initGoogle()

        scale = requireContext().resources.displayMetrics.density

        hideNetworkError(activity)

        // Starts disabled because all three flags start false; the watchers below enable it once
        // every field has text.
        lets_go_btn.isEnabled = false

        enter_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Recomputing from all three flags means clearing any one field disables the
                // button again.
                emailFilled = p0 != null && p0.isNotEmpty()
                lets_go_btn.isEnabled = emailFilled && nameFilled && passwordFilled
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        enter_your_first_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                nameFilled = p0 != null && p0.isNotEmpty()
                lets_go_btn.isEnabled = emailFilled && nameFilled && passwordFilled
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        enter_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                passwordFilled = p0 != null && p0.isNotEmpty()
                lets_go_btn.isEnabled = emailFilled && nameFilled && passwordFilled
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // Runs before the date field's click listener can fire, so the first dialog already has
        // the listener.
        setPickerListener()

        date_of_birth_edit.setOnClickListener {
            initAndSetDatePicker()
        }

        // Preselects the country with calling code 234, and registering the edit text lets the
        // picker judge the number as it is typed.
        number_picker.setCountryForPhoneCode(234)
        number_picker.registerCarrierNumberEditText(phone_number_edit)
        // Captured by the validity lambda; it starts false, so submission is refused until the
        // picker reports a valid number.
        var valid = false
        number_picker.setPhoneNumberValidityChangeListener {
            valid = it
        }

        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val action =
                    RegisterFragmentDirections.actionRegisterFragmentToWebViewFragment(
                        TERMS_AND_CONDITIONS_URL,
                        "Terms and Conditions"
                    )
                findNavController().navigate(action)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // set to false to remove underline
            }
        }

        // Both spans run from index 32 to the end, so the string resource must be at least 32
        // characters long, or setSpan throws IndexOutOfBoundsException.
        val spannableString = SpannableString(getString(R.string.terms_and_conditions))
        // The clickable, coloured part of the text starts at index 32
        spannableString.setSpan(clickableSpan, 32, spannableString.length, 0)
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorPrimary)),
            32,
            spannableString.length,
            0
        )
        // Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
        terms_and_con.movementMethod = LinkMovementMethod.getInstance()

        terms_and_con.setText(spannableString, TextView.BufferType.SPANNABLE)

        // With no token the hidden LoginButton configured in initFacebook starts the flow; with a
        // token LoginManager is asked directly for the same read permissions.
        facebook_btn.setOnClickListener {
            if (fbAccessToken == null) {
                facebook_login_button.performClick()
            } else {
                LoginManager.getInstance()
                    .logInWithReadPermissions(this@RegisterFragment, fbReadPermissions)
            }
        }

        google_btn.setOnClickListener {
            signInWithGoogle()
        }

        // Checks run in a fixed order: email empty, email format, name, phone empty, phone
        // validity, birth date, password. The first failure stops submission, so only that one
        // error shows.
        lets_go_btn.setOnClickListener {
            if (TextUtils.isEmpty(enter_email.text.toString())) {
                showToast(requireContext(), "Please enter your email")
                return@setOnClickListener
            }

            if (!isEmailValid(enter_email.text.toString())) {
                enter_email.showErrorViews(
                    requireContext(),
                    R.drawable.accent_edit_text_bg,
                    scale,
                    20,
                    email_error,
                    R.drawable.ic_error_mail
                )
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(enter_your_first_name.text.toString())) {
                showToast(requireContext(), "Please enter your name")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(phone_number_edit.text.toString())) {
                phone_number_error.visibility = VISIBLE
                return@setOnClickListener
            }

            if (!valid) {
                phone_number_error.visibility = VISIBLE
                return@setOnClickListener
            }

            // The literal "Date of Birth" is treated as no date chosen, the same as empty text.
            if (TextUtils.isEmpty(date_of_birth_edit.text.toString()) || date_of_birth_edit.text.toString() == "Date of Birth") {
                date_error.visibility = VISIBLE
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(enter_password.text.toString())) {
                showToast(requireContext(), "Please enter your password")
                return@setOnClickListener
            }

            val email = enter_email.text.toString()
            val password = enter_password.text.toString()
            val firstName = enter_your_first_name.text.toString()
            val dob = date_of_birth_edit.text.toString()
            // The picker's country code and the typed number are joined with no separator.
            val phoneNumber =
                number_picker.selectedCountryCode + phone_number_edit.text.toString()

            // The "Native" type matters later: registerUser tags any type other than Google or
            // Facebook as a native entry.
            val reg = RegReq(email, password, "Native", firstName, dob, phoneNumber)
            registerUser(reg)
        }
    }

    /**
     * Opens on the last picked date, or on maxDate if none; Calendar's zero-based months match
     * what DatePickerDialog expects, and maxDate also caps what can be picked.
     */
    private fun initAndSetDatePicker() {
        val dialog: DatePickerDialog =
            if (setDate == null) {
                DatePickerDialog(
                    requireContext(),
                    date,
                    maxDate!!.get(Calendar.YEAR),
                    maxDate!!.get(Calendar.MONTH),
                    maxDate!!.get(Calendar.DAY_OF_MONTH)
                )
            } else {
                DatePickerDialog(
                    requireContext(),
                    date,
                    setDate!!.get(Calendar.YEAR),
                    setDate!!.get(Calendar.MONTH),
                    setDate!!.get(Calendar.DAY_OF_MONTH)
                )
            }
        dialog.datePicker.maxDate = maxDate!!.timeInMillis
        dialog.show()
    }

    private fun setPickerListener() {
        // setDate is created lazily from the current time, and only its year, month and day are
        // overwritten; the time of day is never shown because only the date is formatted.
        date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            if (setDate == null) {
                setDate = Calendar.getInstance()
            }
            setDate!!.set(Calendar.YEAR, year)
            setDate!!.set(Calendar.MONTH, monthOfYear)
            setDate!!.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            formatAndSetDate()
        }
    }

    private fun formatAndSetDate() {
        // Locale.US keeps the digits ASCII whatever the device locale; for example, month index 0
        // and day 5 in year Y formats as Y-01-05.
        val sdf = SimpleDateFormat(DATE_FORMAT, Locale.US)
        date_of_birth_edit.text = sdf.format(setDate!!.time)
    }

    private fun initGoogle() {
        // Requesting the ID token with the web client id, plus email and profile, lets the
        // returned account carry email and givenName.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .requestProfile()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
    }

    private fun signInWithGoogle() {
        // If the client is null nothing starts and no error is shown.
        val signInIntent = mGoogleSignInClient?.signInIntent
        signInIntent?.let { startActivityForResult(it, RC_SIGN_IN) }
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed task as ApiException, which the catch below turns into a
            // log line and a dialog.
            val account = completedTask.getResult(ApiException::class.java)
            googleLogIntoTelvolix(account)
        } catch (e: ApiException) {
            Log.w("Google Login", "signInFailed: ${e.statusCode}")
            showErrorDialog(requireContext(), getString(R.string.google_login_failed) + " " + e.message)
        }
    }

    /**
     * Google registration sends an empty password and type "Google"; email is null if the account
     * is null, and firstName falls back to an empty string.
     */
    private fun googleLogIntoTelvolix(account: GoogleSignInAccount?) {
        val email = account?.email
        val firstName = account?.givenName ?: ""
        val googleReq = RegReq(email, "", "Google", firstName)
        registerUser(googleReq)
    }

    private fun initFacebook() {
        facebook_login_button.setReadPermissions(fbReadPermissions)
        callbackManager = CallbackManager.Factory.create()
        facebook_login_button.setFragment(this)
        // WEB_ONLY makes the button always log in through the web dialog.
        facebook_login_button.loginBehavior = LoginBehavior.WEB_ONLY
        // These callbacks fire only if onActivityResult forwards results to this callbackManager.
        facebook_login_button.registerCallback(callbackManager, object :
            FacebookCallback<LoginResult?> {
            override fun onSuccess(loginResult: LoginResult?) {
                fbAccessToken = loginResult?.accessToken
                facebookRegisterToTelvolix()
            }

            override fun onCancel() {
                showErrorDialog(requireContext(), "Facebook login cancelled")
            }

            override fun onError(exception: FacebookException?) {
                showErrorDialog(requireContext(), "Facebook Login failed")
            }
        })
    }

    private fun facebookRegisterToTelvolix() {
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)
        if (fbAccessToken != null) {
            // Only the id, email and first_name fields are requested; optString falls back to an
            // empty string when a field is missing, for example when the user withholds their
            // email.
            val request = GraphRequest.newMeRequest(
                fbAccessToken,
                object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                        // A null jsonObject means nothing is registered and no error is shown.
                        jsonObject?.let {
                            val email = it.optString("email", "")
                            Log.e("Email", email)
                            val firstName = it.optString("first_name", "")
                            val fbReq = RegReq(email, "", "Facebook", firstName)
                            registerUser(fbReq)
                        }
                    }
                })
            val parameters = Bundle()
            parameters.putString("fields", "id,email,first_name")
            request.parameters = parameters
            request.executeAsync()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to Facebook's callback manager first; Google results are recognised by
        // RC_SIGN_IN and handled only on RESULT_OK, so a cancelled Google sign-in does nothing.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleGoogleSignInResult(task)
            }
        }
    }

    /**
     * Each call observes a new LiveData from viewModel.register with the fragment as owner.
     * Responses with a null freshContent are skipped entirely, including the loader update.
     */
    private fun registerUser(req: RegReq) {
        viewModel.register(req).observe(
            this,
            Observer { responseModel ->
                if (responseModel.freshContent != null) {
                    showLoader(responseModel.isLoading, progressBar)
                    if (responseModel.data != null) {
                        // The logged event's entry type comes from req.type, and req.email is sent
                        // with it.
                        activity?.logTelvolixEvent(SUCCESSFUL_REGISTRATION_EVENT, bundleTask = { bundle ->
                            when (req.type) {
                                "Google" -> bundle.putString(ENTRY_TYPE_PARAM, GOOGLE_ENTRY)
                                "Facebook" -> bundle.putString(ENTRY_TYPE_PARAM, FACEBOOK_ENTRY)
                                else -> bundle.putString(ENTRY_TYPE_PARAM, NATIVE_ENTRY)
                            }
                            bundle.putString(EMAIL_PARAM, req.email)
                        })
                        // The login flag is stored before navigating to the interests screen.
                        pref.setLogin()
                        findNavController().navigate(R.id.action_registerFragment_to_userInterestFragment)
                    }
                    // Errors are matched by case-insensitive substring, and order decides: a
                    // message containing "must be a valid email" goes to the email field even if
                    // it also says "password". "Password too short" goes to the password field,
                    // and anything else opens a dialog.
                    responseModel.error?.takeIf { it.isNotEmpty() }?.let {
                        when {
                            it.contains("must be a valid email", true) -> {
                                enter_email.showErrorViews(
                                    requireContext(),
                                    R.drawable.accent_edit_text_bg,
                                    scale,
                                    20,
                                    email_error,
                                    R.drawable.ic_error_mail
                                )
                            }
                            it.contains("password", true) -> {
                                enter_password.showErrorViews(
                                    requireContext(),
                                    R.drawable.accent_edit_text_bg,
                                    scale,
                                    20,
                                    password_error,
                                    R.drawable.ic_error_key
                                )
                            }
                            else -> {
                                showErrorDialog(requireContext(), responseModel.error)
                            }
                        }
                    }
                }
            }
        )
    }

    companion object {
        /**
         * Request code that onActivityResult uses to tell the Google sign-in result apart from
         * others.
         */
        private const val RC_SIGN_IN = 98
        private const val DATE_FORMAT = "yyyy-MM-dd"
        private const val TERMS_AND_CONDITIONS_URL = "https://app.example/Info/TermsAndConditions"
    }

}
