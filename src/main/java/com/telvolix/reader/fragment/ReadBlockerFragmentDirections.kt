/*
 * Builds the NavDirections used to leave the read blocker screen. One action goes to the web view
 * and carries a URL and a title. One action goes to the landing entry screen with no arguments.
 * Three global actions are passed through unchanged from MainNavGraphDirections. The private
 * constructor leaves the companion functions as the only way to get them.
 */
package com.telvolix.reader.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvolix.MainNavGraphDirections
import com.telvolix.R

public class ReadBlockerFragmentDirections private constructor() {
  private data class ActionReadBlockerFragmentToWebViewFragment(
    public val webUrlArg: String,
    public val titleArg: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_readBlockerFragment_to_webViewFragment

    /**
     * A new Bundle is built each time this is read, with the two strings stored under keys equal
     * to the property names.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("webUrlArg", this.webUrlArg)
        result.putString("titleArg", this.titleArg)
        return result
      }
  }

  public companion object {
    /**
     * This action carries no arguments, so ActionOnlyNavDirections holding just the action id is
     * enough.
     */
    public fun actionReadBlockerFragmentToLandingEntryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_readBlockerFragment_to_landingEntryFragment)

    public fun actionReadBlockerFragmentToWebViewFragment(webUrlArg: String, titleArg: String):
        NavDirections = ActionReadBlockerFragmentToWebViewFragment(webUrlArg, titleArg)

    public fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    public fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    public fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
