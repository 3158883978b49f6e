/*
 * Builds navigation directions from the sections screen to a book list or to a book detail screen,
 * each carrying one argument. The companion functions return private NavDirections objects that
 * pair a fixed action id with a Bundle, which is built fresh each time arguments is read. The
 * argument goes in as Parcelable if its class implements Parcelable, otherwise as Serializable,
 * and otherwise reading arguments throws.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.home.model.SectionBooks
import java.io.Serializable

class SectionsFragmentDirections private constructor() {
  companion object {
     fun actionSectionsFragmentToBookListFragment(sectionArg: SectionBooks):
        NavDirections = ActionSectionsFragmentToBookListFragment(sectionArg)
     fun actionSectionsFragmentToBookDetailFragment(bookArg: Book): NavDirections =
        ActionSectionsFragmentToBookDetailFragment(bookArg)
  }
  private data class ActionSectionsFragmentToBookListFragment(
    val sectionArg: SectionBooks
  ) : NavDirections {
    override val actionId: Int = R.id.action_sectionsFragment_to_bookListFragment
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The test checks the declared class, not the instance, so every value takes the same
        // branch. An unsupported type fails only when arguments is read, not when the direction is
        // created.
        if (Parcelable::class.java.isAssignableFrom(SectionBooks::class.java)) {
          result.putParcelable("sectionArg", this.sectionArg as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SectionBooks::class.java)) {
          result.putSerializable("sectionArg", this.sectionArg as Serializable)
        } else {
          throw UnsupportedOperationException(SectionBooks::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
  private data class ActionSectionsFragmentToBookDetailFragment(
    val bookArg: Book
  ) : NavDirections {
    override val actionId: Int = R.id.action_sectionsFragment_to_bookDetailFragment
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Same pattern as above, stored under the "bookArg" key.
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
}
