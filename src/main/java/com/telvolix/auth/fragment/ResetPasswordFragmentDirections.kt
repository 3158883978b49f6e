/*
 * Builds the single argument-free action that leads from the password reset screen back to login.
 */
package com.telvolix.auth.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.telvolix.R

class ResetPasswordFragmentDirections private constructor() {
  companion object {
    fun actionResetPassFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_resetPassFragment_to_loginFragment)
  }
}
