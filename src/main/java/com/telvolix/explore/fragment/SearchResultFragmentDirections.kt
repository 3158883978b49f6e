/*
 * Builds the navigation actions that leave the search results screen. Each companion factory wraps
 * its argument in a private NavDirections object that pairs a fixed action id with a Bundle. That
 * Bundle is built again every time arguments is read. Callers only ever see the NavDirections
 * type, which they hand to a NavController.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.telvolix.R
import com.telvolix.home.model.Book
import java.io.Serializable

class SearchResultFragmentDirections private constructor() {
  private data class ActionSearchResultFragmentToBookDetailFragment(
    val bookArg: Book
  ) : NavDirections {
    override val actionId: Int = R.id.action_searchResultFragment_to_bookDetailFragment

    /**
     * A new Bundle is made on each read, so changing one copy does not affect later reads.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Book's class decides the branch at runtime. Parcelable is tried first, then
        // Serializable. If Book is neither, reading arguments throws instead of navigating.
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

  private data class ActionSearchResultFragmentToSearchDialog(
    val searchArg: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_searchResultFragment_to_searchDialog

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("searchArg", this.searchArg)
        return result
      }
  }

  companion object {
    fun actionSearchResultFragmentToBookDetailFragment(bookArg: Book): NavDirections =
        ActionSearchResultFragmentToBookDetailFragment(bookArg)

    fun actionSearchResultFragmentToSearchDialog(searchArg: String): NavDirections =
        ActionSearchResultFragmentToSearchDialog(searchArg)
  }
}
