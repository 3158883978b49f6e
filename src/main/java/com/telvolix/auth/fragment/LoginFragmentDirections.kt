/*
 * Builds navigation actions from the login screen to registration, password reset and interest
 * selection. These actions take no arguments. Each call returns a new ActionOnlyNavDirections that
 * holds only the action id.
 */
package com.telvolix.auth.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.telvolix.R

class LoginFragmentDirections private constructor() {
  companion object {
    fun actionLoginFragmentToRegisterFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_registerFragment)

    fun actionLoginFragmentToResetPassFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_resetPassFragment)

    fun actionLoginFragmentToUserInterestFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_userInterestFragment)
  }
}
