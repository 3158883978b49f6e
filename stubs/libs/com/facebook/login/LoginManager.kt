// Stand-in for the Facebook SDK's login (com.facebook.login), which needs Facebook's servers and a
// registered app: the members the app calls, written from its callers. Logging in opens
// FacebookLoginActivity for a result, which signs in the account that the strings stub_facebook_id,
// stub_facebook_email and stub_facebook_name (res/values/stub_accounts.xml) name for this machine: it
// finishes with RESULT_OK and that account, or, when the e-mail is empty, with RESULT_CANCELED. The app
// passes the result to its CallbackManager, which gives it to the registered FacebookCallback: onSuccess
// with a new current AccessToken, onCancel, or onError for a result without an account. No Facebook server
// is called.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.telvolix.R
import org.json.JSONObject
import java.util.UUID

class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        callbackManager?.register(LOGIN_REQUEST_CODE) { resultCode, data ->
            val profile = data?.getStringExtra(EXTRA_PROFILE)?.let { JSONObject(it) }
            when {
                resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
                profile == null -> callback.onError(FacebookException("the login returned no account"))
                else -> {
                    val token = AccessToken(UUID.randomUUID().toString(), profile.optString("id"), profile)
                    AccessToken.setCurrentAccessToken(token)
                    callback.onSuccess(LoginResult(token))
                }
            }
        }
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>?) {
        Log.i(FacebookSdk.TAG, "log in with read permissions $permissions")
        fragment.startActivityForResult(Intent(fragment.requireContext(), FacebookLoginActivity::class.java), LOGIN_REQUEST_CODE)
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    companion object {
        const val LOGIN_REQUEST_CODE = 0xFB00
        internal const val EXTRA_PROFILE = "profile"
        private val shared by lazy { LoginManager() }

        fun getInstance() = shared
    }
}

class LoginResult internal constructor(val accessToken: AccessToken)

enum class LoginBehavior { WEB_ONLY }

// The login screen: it picks the account set for this machine at once.
class FacebookLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = getString(R.string.stub_facebook_email)
        if (email.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            val name = getString(R.string.stub_facebook_name)
            val profile = JSONObject()
                .put("id", getString(R.string.stub_facebook_id))
                .put("email", email)
                .put("name", name)
                .put("first_name", name.substringBefore(' '))
                .put("last_name", name.substringAfter(' ', ""))
            setResult(RESULT_OK, Intent().putExtra(LoginManager.EXTRA_PROFILE, profile.toString()))
        }
        finish()
    }
}
