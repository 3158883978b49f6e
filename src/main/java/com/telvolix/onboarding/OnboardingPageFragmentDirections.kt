/*
 * Passes through the graph's three global actions for the page fragment, which has no actions of
 * its own.
 */
package com.telvolix.onboarding

import androidx.navigation.NavDirections
import com.telvolix.MainNavGraphDirections

class OnboardingPageFragmentDirections private constructor() {
  companion object {
    fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
