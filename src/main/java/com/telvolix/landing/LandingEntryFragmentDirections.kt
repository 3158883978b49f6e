/*
 * Builds the NavDirections objects used to leave the landing entry screen. Each private data class
 * pairs a fixed action id with a Bundle of arguments that is built when arguments is read, and the
 * companion object is the only way to obtain them. The web view routes store the url and title as
 * strings, the reader route also packs a Book, and the three global actions are forwarded to
 * MainNavGraphDirections.
 */
package com.telvolix.landing

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvolix.MainNavGraphDirections
import com.telvolix.R
import com.telvolix.home.model.Book
import java.io.Serializable

@Suppress("ClassName")
class LandingEntryFragmentDirections private constructor() {
  private data class ActionLandingEntryFragmentToReaderFragment(
    public val readerPath: String,
    public val bookArg: Book
  ) : NavDirections {
    public override val actionId: Int = R.id.action_landingEntryFragment_to_readerFragment

    /**
     * A new Bundle is built on every read, and its keys must match the argument names the reader
     * destination reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("readerPath", this.readerPath)
        // Book is checked at runtime. Parcelable wins if it implements both, Serializable is the
        // fallback, and a type with neither makes reading arguments throw rather than build a
        // Bundle.
        if (Parcelable::class.java.isAssignableFrom(Book::class.java)) {
          result.putParcelable("bookArg", this.bookArg as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Book::class.java)) {
          result.putSerializable("bookArg", this.bookArg as Serializable)
        } else {
          throw UnsupportedOperationException(Book::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionLandingEntryFragmentToMembershipWebViewFragment(
    public val webUrlArg: String,
    public val titleArg: String
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_landingEntryFragment_to_membershipWebViewFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // These keys are the same names MembershipWebViewFragmentArgs.fromBundle reads back as
        // webUrlArg and titleArg.
        result.putString("webUrlArg", this.webUrlArg)
        result.putString("titleArg", this.titleArg)
        return result
      }
  }

  private data class ActionLandingEntryFragmentToDefaultWebViewFragment(
    public val webUrlArg: String,
    public val titleArg: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_landingEntryFragment_to_defaultWebViewFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("webUrlArg", this.webUrlArg)
        result.putString("titleArg", this.titleArg)
        return result
      }
  }

  /**
   * Each factory returns the NavDirections interface and hides the private classes; because they
   * are data classes, two directions with equal arguments compare equal.
   */
  public companion object {
    public fun actionLandingEntryFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_landingEntryFragment_to_loginFragment)

    public
        fun actionLandingEntryFragmentToReaderFragment(readerPath: String, bookArg: Book):
            NavDirections = ActionLandingEntryFragmentToReaderFragment(readerPath, bookArg)

    public fun actionLandingEntryFragmentToMembershipWebViewFragment(webUrlArg: String,
        titleArg: String): NavDirections = ActionLandingEntryFragmentToMembershipWebViewFragment(webUrlArg, titleArg)

    public fun actionLandingEntryFragmentToDefaultWebViewFragment(webUrlArg: String,
        titleArg: String): NavDirections = ActionLandingEntryFragmentToDefaultWebViewFragment(webUrlArg, titleArg)

    public fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    public fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    public fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
