/*
 * Builds the navigation action from the book list to the book detail screen, carrying one Book
 * under "bookArg". The private constructor and the private action class leave the companion
 * factory as the only way to obtain it, typed as NavDirections. BookListFragment passes the result
 * to navigate.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.telvolix.R
import com.telvolix.home.model.Book
import java.io.Serializable

class BookListFragmentDirections private constructor() {
  private data class ActionBookListFragmentToBookDetailFragment(
    val bookArg: Book
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_bookListFragment_to_bookDetailFragment

    override val arguments: Bundle
      get() {
      // A fresh Bundle is built on each read of arguments, with Parcelable preferred over
      // Serializable.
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
    fun actionBookListFragmentToBookDetailFragment(bookArg: Book): NavDirections =
        ActionBookListFragmentToBookDetailFragment(bookArg)
  }
}
