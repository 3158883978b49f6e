/*
 * Exposes three global actions of the main navigation graph under this screen's name. Each one
 * delegates to MainNavGraphDirections for the landing entry, success or login destination.
 */
package com.telvolix.auth.fragment

import androidx.navigation.NavDirections

import com.telvolix.MainNavGraphDirections

class SuccessFragmentDirections private constructor() {
  companion object {
    fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
