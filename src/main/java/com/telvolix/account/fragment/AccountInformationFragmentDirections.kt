/*
 * Provides one argument-free NavDirections from account information to login, built from its
 * action id; the class itself cannot be instantiated.
 */
package com.telvolix.account.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvolix.R

class AccountInformationFragmentDirections private constructor() {
    companion object {
        fun actionAccountInformationFragmentToLoginFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_accountInformationFragment_to_loginFragment)
    }
}
