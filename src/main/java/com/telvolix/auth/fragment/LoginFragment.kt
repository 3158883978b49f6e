/*
 * Shows a login screen that signs users in with email and password, Google or Facebook. Each path
 * builds a LoginReq and hands it to loginUser, which observes the AuthViewModel result. On view
 * creation it first redirects users who are already logged in, then sets up both SDKs and wires
 * listeners that enable the submit button only when both fields hold text. Google and Facebook
 * results arrive through onActivityResult, which passes them to Facebook's CallbackManager and
 * handles RC_SIGN_IN itself. On success the preferences are marked logged in and navigation
 * depends on whether the response reports interests, while errors are routed by their message text
 * to a dialog or to inline field errors.
 */
package com.telvolix.auth.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.auth.AuthViewModel
import com.telvolix.auth.model.LoginReq
import com.telvolix.auth.model.LoginResp
import com.telvolix.model.DataUIModel
import com.telvolix.util.EMAIL_PARAM
import com.telvolix.util.ENTRY_TYPE_PARAM
import com.telvolix.util.FACEBOOK_ENTRY
import com.telvolix.util.GOOGLE_ENTRY
import com.telvolix.util.NATIVE_ENTRY
import com.telvolix.util.RC_SIGN_IN
import com.telvolix.util.SUCCESSFUL_LOGIN_EVENT
import com.telvolix.util.SharedPref
import com.telvolix.util.hideNetworkError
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
import kotlinx.android.synthetic.main.fragment_login.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginFragment : Fragment() {
    /**
     * Screen density, read in onViewCreated and passed to showErrorViews; it stays 0 until the
     * view exists.
     */
    var scale: Float = 0f

    private val viewModel: AuthViewModel by viewModel()
    val pref: SharedPref by inject()

    /**
     * Each flag records whether its field is non-empty, and the submit button is enabled only
     * while both are true.
     */
    private var emailFilled = false
    private var passwordFilled = false

    /**
     * Created in initFacebook; onActivityResult forwards every result to it, and the null check
     * there covers the time before creation.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Set only by the Facebook success callback, and facebook_btn uses it to choose between the
     * SDK button and LoginManager.
     */
    private var fbAccessToken: AccessToken? = null
    /**
     * Used by both the SDK login button and the LoginManager path, so both request the same
     * permissions.
     */
    private var fbReadPermissions: List<String> = listOf("public_profile", "email", "user_friends")

    private var mGoogleSignInClient: GoogleSignInClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Navigation here does not return early, so the setup below still runs on this view.
        handleReturningUser()

        pref.setFirstTimeNotAnyMore()

        // Both init methods use requireView or requireContext, so they must run here after the
        // view exists and not in onCreate.
        initFacebook()
        initGoogle()

        hideNetworkError(activity)

        scale = requireContext().resources.displayMetrics.density

        requireView().forgot_pass_text.setOnClickListener {
            findNavController().navigate(R.id.action_loginFragment_to_resetPassFragment)
        }

        requireView().sign_up_instead_text.setOnClickListener {
            findNavController().navigate(R.id.action_loginFragment_to_registerFragment)
        }

        // Back press finishes the hosting activity instead of popping the nav stack, and the
        // callback is removed when the view's lifecycle ends.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            activity?.finish()
        }

        // Starts disabled because both flags start false; only the text watchers below enable it.
        requireView().lets_go_btn.isEnabled = false

        requireView().enter_email.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For example, typing "a" sets emailFilled to true, but the button stays off until
                // the password field also holds text.
                emailFilled = !s.isNullOrEmpty()
                requireView().lets_go_btn.isEnabled = emailFilled && passwordFilled
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        requireView().enter_password.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                passwordFilled = !s.isNullOrEmpty()
                requireView().lets_go_btn.isEnabled = emailFilled && passwordFilled
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //Facebook login button
        requireView().facebook_btn.setOnClickListener {
            // With no token yet, the click is passed to the SDK button, whose registered callback
            // handles the result; after a success, LoginManager is called directly with the same
            // permissions.
            if(fbAccessToken == null) {
                requireView().facebook_login_button.performClick()
            } else {
                LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    fbReadPermissions
                )
            }
        }

        //Google login button
        requireView().google_btn.setOnClickListener {
            signInWithGoogle()
        }

        //Regular Telvolix login button
        requireView().lets_go_btn.setOnClickListener {
            // These checks repeat the button-enable rule as a guard and show a toast instead of
            // sending an empty field.
            if(TextUtils.isEmpty(requireView().enter_email.text.toString())){
                showToast(requireContext(), "Enter your email")
                return@setOnClickListener
            } else if(TextUtils.isEmpty(requireView().enter_password.text.toString())){
                showToast(requireContext(), "Enter your password")
                return@setOnClickListener
            } else {
                // The type string "Native" is matched later in loginUser to choose the analytics
                // entry type.
                val request = LoginReq(
                    requireView().enter_email.text.toString(),
                    requireView().enter_password.text.toString(),
                    "Native")

                loginUser(request)
            }
        }
    }

    private fun initGoogle() {
        // Requests an ID token for the web client id, plus email and profile.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .requestProfile()
            .build()
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
    }

    private fun signInWithGoogle() {
        // If initGoogle has not run, the client is null and the click does nothing.
        val signInIntent = mGoogleSignInClient?.signInIntent
        signInIntent?.let { startActivityForResult(it, RC_SIGN_IN) }
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, and the catch below shows its
            // message in a dialog.
            val account = completedTask.getResult(ApiException::class.java)
            googleLogIntoTelvolix(account)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please reference the wrapped GoogleSignInStatusCodes class for details.
            Log.w("Google Login", "signInFailed: ${e.statusCode}")
            showErrorDialog(requireContext(), "${getString(R.string.google_login_failed)} ${e.message}")
        }
    }

    /**
     * A null account gives a null email, which is still sent; the password is empty because the
     * provider has already verified the user.
     */
    private fun googleLogIntoTelvolix(account : GoogleSignInAccount?){
        val email = account?.email

        val request = LoginReq(
            email,
            "",
            "Google")

        loginUser(request)
    }

    private fun initFacebook() {
        requireView().facebook_login_button.setReadPermissions(fbReadPermissions)
        callbackManager = CallbackManager.Factory.create()

        // Callback registration
        requireView().facebook_login_button.setFragment(this)
        // WEB_ONLY makes the SDK use its web login dialog instead of any other login method.
        requireView().facebook_login_button.loginBehavior = LoginBehavior.WEB_ONLY
        requireView().facebook_login_button.registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult?) {
                    // Storing the token switches later facebook_btn clicks to the LoginManager
                    // path.
                    fbAccessToken = result?.accessToken
                    facebookLoginIntoTelvolix()
                }

                override fun onCancel() {
                    showErrorDialog(requireContext(), "Facebook login cancelled")
                }

                override fun onError(error: FacebookException?) {
                    showErrorDialog(requireContext(), "Facebook Login failed")
                }
            })
    }

    private fun facebookLoginIntoTelvolix() {
        // Turns on the SDK's request logging for the Graph call below.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)
        fbAccessToken?.let {
            // Asks the Graph API for the current user; if jsonObject is null, no login is sent and
            // no error is shown.
            val request = GraphRequest.newMeRequest(
                it
            ) { jsonObject, response ->
                jsonObject?.let {
                    // A profile without an email sends "" as the email.
                    val email :String = it.optString("email", "")

                    val request = LoginReq(
                        email,
                        "",
                        "Facebook")

                    loginUser(request)
                }
            }
            val parameters = Bundle()
            // Limits the response to these fields, which include the email read above.
            parameters.putString("fields", "id,email,first_name")
            request.parameters = parameters
            request.executeAsync()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded first so the Facebook SDK sees its own request codes before the Google check.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed Google activity result is ignored without showing anything.
            if(resultCode == Activity.RESULT_OK){
                // The Task returned from this call is always completed,
                // no need to attach a listener.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleGoogleSignInResult(task)
            }
        }
    }

    private fun handleReturningUser() {
        // A logged-in user goes to the landing screen if interests are saved and to the interest
        // picker if not; a user who is not logged in stays here.
        if (pref.isLoggedIn() && pref.interestsSelected()) {
            findNavController().navigate(R.id.action_global_to_langingEntryFragment)
        } else if (pref.isLoggedIn() && !pref.interestsSelected()) {
            findNavController().navigate(R.id.action_loginFragment_to_userInterestFragment)
        }
    }

    private fun loginUser(request: LoginReq) {
        // Observes with the fragment itself as owner, and each call adds a new observer to the
        // LiveData returned for that request.
        viewModel.login(request).observe(this, Observer<DataUIModel<LoginResp>> { data ->
            data.freshContent?.let {

                //Handle Loading state
                showLoader(data.isLoading, requireView().progressBar)

                //Handle Success State
                data.data?.let { responseBody ->

                    activity?.let { ctx ->
                        ctx.logTelvolixEvent(SUCCESSFUL_LOGIN_EVENT) { bundle ->
                            bundle.putString(ENTRY_TYPE_PARAM, when(request.type){
                                "Google" -> GOOGLE_ENTRY
                                "Facebook" -> FACEBOOK_ENTRY
                                else -> NATIVE_ENTRY
                            })
                            // The event records the entry type mapped from request.type and the
                            // email that was sent.
                            bundle.putString(EMAIL_PARAM, request.email)
                        }
                    }

                    // Set before navigating so handleReturningUser redirects this user on the next
                    // visit.
                    pref.setLogin()

                    // A true hasInterest also saves the interests flag, so later launches skip the
                    // picker.
                    if(responseBody.hasInterest!!){
                        pref.setInterestsSelected()
                        findNavController().navigate(R.id.action_global_to_langingEntryFragment)
                    } else {
                        findNavController().navigate(R.id.action_loginFragment_to_userInterestFragment)
                    }
                }

                //Handle Error State
                data.error?.let { error ->
                    when {
                        // An empty message matches this branch and shows nothing.
                        error.isNullOrEmpty() -> {
                        }
                        // Checked before the email and password branches, so a message such as
                        // "Incorrect email or password" opens a dialog instead of marking one
                        // field.
                        error.contains("Incorrect", ignoreCase = true) -> {
                            showErrorDialog(requireContext(), data.error)
                        }
                        // A message that mentions "email" but not "incorrect" marks the email
                        // field with the error background and icon, scaled by screen density.
                        error.contains("email", ignoreCase = true) -> {
                            requireView().enter_email.showErrorViews(
                                requireContext(),
                                R.drawable.accent_edit_text_bg,
                                scale,
                                20,
                                requireView().email_error,
                                R.drawable.ic_error_mail
                            )
                        }
                        // Reached only when the message mentions neither "incorrect" nor "email".
                        error.contains("password", ignoreCase = true) -> {
                            requireView().enter_password.showErrorViews(
                                requireContext(),
                                R.drawable.accent_edit_text_bg,
                                scale,
                                20,
                                requireView().password_error,
                                R.drawable.ic_error_key
                            )
                        }
                        else -> {
                            // Any other message is shown as it is in a dialog.
                            showErrorDialog(requireContext(), data.error)
                        }
                    }

                }
            }
        })
    }
}
