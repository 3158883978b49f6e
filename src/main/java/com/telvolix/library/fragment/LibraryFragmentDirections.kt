/*
 * Builds the NavDirections that LibraryFragment passes to the nav controller, one factory per
 * action. Two actions carry arguments in private data classes whose arguments getter packs them
 * into a new Bundle on each read. The welcome action carries none and uses
 * ActionOnlyNavDirections.
 */
package com.telvolix.library.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvolix.R
import com.telvolix.home.model.Book
import java.io.Serializable

class LibraryFragmentDirections private constructor() {
  companion object {
    fun actionLibraryFragmentToBookDetailFragment(bookArg: Book): NavDirections =
        ActionLibraryFragmentToBookDetailFragment(bookArg)

    fun actionBookDetailFragmentToAuthorFragment(authorId: Int, authorName: String): NavDirections =
        ActionBookDetailFragmentToAuthorFragment(authorId, authorName)

    fun actionLibraryFragmentToWelcomeLibraryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_libraryFragment_to_welcomeLibraryFragment)
  }

  /**
   * Equality compares only bookArg, since actionId is declared in the body.
   */
  private data class ActionLibraryFragmentToBookDetailFragment(
    val bookArg: Book
  ) : NavDirections {
    override val actionId: Int = R.id.action_libraryFragment_to_bookDetailFragment

    override val arguments: Bundle
      get() {
        val outBundle = Bundle()
        // Parcelable is tried before Serializable, so a Book implementing both goes in as
        // Parcelable. A Book implementing neither throws only when arguments is read, not when the
        // directions are built.
        if (Parcelable::class.java.isAssignableFrom(Book::class.java)) {
          outBundle.putParcelable("bookArg", this.bookArg as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Book::class.java)) {
          outBundle.putSerializable("bookArg", this.bookArg as Serializable)
        } else {
          throw UnsupportedOperationException(Book::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return outBundle
      }
  }

  /**
   * Both values go into the Bundle under keys that match the property names.
   */
  private data class ActionBookDetailFragmentToAuthorFragment(
    val authorId: Int,
    val authorName: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_bookDetailFragment_to_authorFragment

    override val arguments: Bundle
      get() {
        val outBundle = Bundle()
        outBundle.putInt("authorId", this.authorId)
        outBundle.putString("authorName", this.authorName)
        return outBundle
      }
  }
}
