/*
 * Exposes three global navigation actions from the web view page, each delegating to
 * MainNavGraphDirections. The private constructor means that only these companion functions are
 * called.
 */
package com.telvolix.landing

import androidx.navigation.NavDirections
import com.telvolix.MainNavGraphDirections

class WebViewFragmentDirections private constructor() {
  companion object {
    fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
