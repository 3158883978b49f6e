/*
 * Builds navigation actions from the registration screen. The login and interest actions carry
 * only an id, while the web view action also carries a URL and a title.
 */
package com.telvolix.auth.fragment

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.telvolix.R

class RegisterFragmentDirections private constructor() {
  private data class ActionRegisterFragmentToWebViewFragment(
    public val webUrlArg: String,
    public val titleArg: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_registerFragment_to_webViewFragment

    /**
     * Each read builds a new Bundle with the two strings under the keys webUrlArg and titleArg.
     * The destination must read them by those same names.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("webUrlArg", this.webUrlArg)
        result.putString("titleArg", this.titleArg)
        return result
      }
  }

  companion object {
    fun actionRegisterFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerFragment_to_loginFragment)

    fun actionRegisterFragmentToUserInterestFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerFragment_to_userInterestFragment)

    fun actionRegisterFragmentToWebViewFragment(webUrlArg: String, titleArg: String):
        NavDirections = ActionRegisterFragmentToWebViewFragment(webUrlArg, titleArg)
  }
}
