/*
 * Gives NavDirections for three global navigation actions, each carrying only its action id and no
 * arguments, ready to pass to a NavController's navigate.
 */
package com.telvolix

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class MainNavGraphDirections private constructor() {
  companion object {
    fun actionGlobalToLangingEntryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_to_langingEntryFragment)

    fun actionGlobalToSuccessFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_to_successFragment)

    fun actionGlobalToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_to_loginFragment)
  }
}
