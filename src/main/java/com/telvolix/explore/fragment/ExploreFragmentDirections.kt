/*
 * Wraps the explore screen's three navigation actions as NavDirections. Each private data class
 * pairs a fixed action id with its arguments. Callers reach them only through the companion
 * factories, which return plain NavDirections, and the private constructor keeps the outer class
 * from being instantiated.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.telvolix.R
import com.telvolix.home.model.SectionBooks
import java.io.Serializable

class ExploreFragmentDirections private constructor() {
  private data class ActionExploreFragmentToSearchDialog(
    val searchArg: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_exploreFragment_to_searchDialog

    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read of arguments, so changes to one returned Bundle
        // never reach later reads.
        val result = Bundle()
        result.putString("searchArg", this.searchArg)
        return result
      }
  }

  private data class ActionExploreFragmentToSectionsFragment(
    val parentName: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_exploreFragment_to_sectionsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("parentName", this.parentName)
        return result
      }
  }

  /**
   * As a data class, two actions built from equal SectionBooks values compare equal.
   */
  private data class ActionExploreFragmentToBookListFragment(
    val sectionArg: SectionBooks
  ) : NavDirections {
    override val actionId: Int = R.id.action_exploreFragment_to_bookListFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is tried before Serializable. A SectionBooks with neither throws only when
        // arguments is read, not when the action is created.
        if (Parcelable::class.java.isAssignableFrom(SectionBooks::class.java)) {
          // The cast matches the isAssignableFrom check just above, so it cannot fail here.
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

  companion object {
    /**
     * The argument is stored as given and only put into a Bundle when arguments is read.
     */
    fun actionExploreFragmentToSearchDialog(searchArg: String): NavDirections =
        ActionExploreFragmentToSearchDialog(searchArg)

    fun actionExploreFragmentToSectionsFragment(parentName: String): NavDirections =
        ActionExploreFragmentToSectionsFragment(parentName)

    fun actionExploreFragmentToBookListFragment(sectionArg: SectionBooks): NavDirections =
        ActionExploreFragmentToBookListFragment(sectionArg)
  }
}
