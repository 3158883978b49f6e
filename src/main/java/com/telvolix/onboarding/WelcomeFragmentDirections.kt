/*
 * Supplies NavDirections for the welcome screen: its two local actions, to onboarding and to
 * login, plus the graph's global actions passed through from MainNavGraphDirections.
 */
package com.telvolix.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvolix.MainNavGraphDirections
import com.telvolix.R

class WelcomeFragmentDirections private constructor() {
  companion object {
    /**
     * WelcomeFragment navigates with these same action ids directly, so both places must name the
     * same actions.
     */
    fun actionWelcomeFragmentToOnboardingFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_welcomeFragment_to_onboardingFragment)

    fun actionWelcomeFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_welcomeFragment_to_loginFragment)

    fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
