/*
 * Exposes only the three global actions for the contents screen, each returned unchanged from
 * MainNavGraphDirections. The private constructor makes the companion functions the only way to
 * get them.
 */
package com.telvolix.reader.fragment

import androidx.navigation.NavDirections
import com.telvolix.MainNavGraphDirections

public class ReaderContentsFragmentDirections private constructor() {
  public companion object {
    public fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    public fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    public fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
