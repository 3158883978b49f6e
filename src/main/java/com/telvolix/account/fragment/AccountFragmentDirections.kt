/*
 * Builds NavDirections for the account screen's three navigation actions, each without arguments,
 * by wrapping the matching action id in ActionOnlyNavDirections. The private constructor leaves
 * the companion functions as the only entry point.
 */
package com.telvolix.account.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvolix.R

class AccountFragmentDirections private constructor() {
    companion object {
        fun actionAccountFragmentToAccountInformationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_accountFragment_to_accountInformationFragment)

        fun actionAccountFragmentToReferralsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_accountFragment_to_referralsFragment)

        fun actionAccountFragmentToNotificationsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_accountFragment_to_notificationsFragment)
    }
}
