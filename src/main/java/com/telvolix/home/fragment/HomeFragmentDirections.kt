/*
 * Builds navigation actions from the home screen to the book list and book detail screens, each
 * carrying one argument. A companion factory returns a NavDirections; the navigation component
 * reads its actionId to choose the route and its arguments to get a Bundle holding the value under
 * a fixed key. The value goes in as Parcelable when its class implements that interface, else as
 * Serializable, and any other type throws.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.home.model.SectionBooks
import java.io.Serializable

/**
 * The private constructor means instances come only from the companion factory functions.
 */
class HomeFragmentDirections private constructor() {
  private data class ActionHomeFragmentToBookListFragment(
    val sectionArg: SectionBooks
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_homeFragment_to_bookListFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // A class implementing both interfaces takes this branch, since Parcelable is checked
        // before Serializable.
        if (Parcelable::class.java.isAssignableFrom(SectionBooks::class.java)) {
          result.putParcelable("sectionArg", this.sectionArg as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SectionBooks::class.java)) {
          result.putSerializable("sectionArg", this.sectionArg as Serializable)
        } else {
          // The type check happens only when arguments is read, not when the action object is
          // created.
          throw UnsupportedOperationException(SectionBooks::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionHomeFragmentToBookDetailFragment(
    val bookArg: Book
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_homeFragment_to_bookDetailFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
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

  companion object {
    fun actionHomeFragmentToBookListFragment(sectionArg: SectionBooks): NavDirections =
        ActionHomeFragmentToBookListFragment(sectionArg)

    fun actionHomeFragmentToBookDetailFragment(bookArg: Book): NavDirections =
        ActionHomeFragmentToBookDetailFragment(bookArg)
  }
}
