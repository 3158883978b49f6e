/*
 * Supplies NavDirections for leaving the onboarding screen: one local action to login, plus the
 * graph's global actions passed through from MainNavGraphDirections.
 */
package com.telvolix.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvolix.MainNavGraphDirections
import com.telvolix.R

class OnboardingFragmentDirections private constructor() {
  companion object {
    /**
     * Carries only the action id and no arguments; OnboardingFragment navigates with this same id
     * directly.
     */
    fun actionOnboardingFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_onboardingFragment_to_loginFragment)

    fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
