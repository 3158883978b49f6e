// Stand-in for Google Sign-In (play-services-auth), which needs Google's servers and a registered app:
// the members the app calls, written from its callers. The sign-in Intent opens GoogleSignInActivity,
// which signs in the account that the strings stub_google_email and stub_google_given_name
// (res/values/stub_accounts.xml) name for this machine: it finishes with RESULT_OK and that account, or,
// when the e-mail is empty, with RESULT_CANCELED. getSignedInAccountFromIntent turns that result into a
// completed Task, failing with an ApiException when it holds no account. The options are taken as they
// are; no Google server is called.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.telvolix.R

object GoogleSignIn {
    internal const val EXTRA_EMAIL = "email"
    internal const val EXTRA_GIVEN_NAME = "given_name"
    internal const val EXTRA_STATUS = "status"
    internal const val SIGN_IN_CANCELLED = 12501

    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context)

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_EMAIL)
            ?: return Task(null, ApiException(data?.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED) ?: SIGN_IN_CANCELLED,
                "no account was signed in"))
        return Task(GoogleSignInAccount(email, data.getStringExtra(EXTRA_GIVEN_NAME)), null)
    }
}

class GoogleSignInOptions private constructor() {

    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this

        fun requestEmail() = this

        fun requestProfile() = this

        fun build() = GoogleSignInOptions()
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor(private val context: Context) {

    val signInIntent: Intent
        get() = Intent(context, GoogleSignInActivity::class.java)

    // Nothing of the account is kept here, so signing out only tells Logcat.
    fun signOut() {
        Log.i("GoogleSignIn", "signed out")
    }
}

class GoogleSignInAccount internal constructor(val email: String?, val givenName: String?)

// The sign-in screen: it picks the account set for this machine at once.
class GoogleSignInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = getString(R.string.stub_google_email)
        if (email.isEmpty()) {
            setResult(RESULT_CANCELED, Intent().putExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignIn.SIGN_IN_CANCELLED))
        } else {
            setResult(RESULT_OK, Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, getString(R.string.stub_google_given_name)))
        }
        finish()
    }
}
