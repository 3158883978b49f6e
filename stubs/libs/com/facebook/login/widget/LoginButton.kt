// Stand-in for the Facebook SDK's LoginButton (see com/facebook/login/LoginManager.kt), written from the
// app's callers: a plain button whose click logs in through LoginManager from the fragment it was given.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    private var permissions: List<String> = emptyList()
    private var fragment: Fragment? = null
    var loginBehavior = LoginBehavior.WEB_ONLY

    fun setReadPermissions(permissions: List<String>) {
        this.permissions = permissions
    }

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        LoginManager.getInstance().registerCallback(callbackManager, callback)
    }

    override fun performClick(): Boolean {
        super.performClick()
        fragment?.let { LoginManager.getInstance().logInWithReadPermissions(it, permissions) }
        return true
    }
}
