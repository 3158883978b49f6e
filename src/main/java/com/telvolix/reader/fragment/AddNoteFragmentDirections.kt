/*
 * Gives the note screen three navigation actions, each passing straight through to the matching
 * global action in MainNavGraphDirections. The private constructor leaves the companion as the
 * only way in.
 */
package com.telvolix.reader.fragment

import androidx.navigation.NavDirections
import com.telvolix.MainNavGraphDirections

class AddNoteFragmentDirections private constructor() {
  companion object {
    fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
