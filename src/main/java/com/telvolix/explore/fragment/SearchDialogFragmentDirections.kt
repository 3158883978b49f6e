/*
 * Builds the navigation action from the search dialog to the search result screen. The companion
 * factory wraps a SearchReq in a private NavDirections. Its actionId names the graph action, and
 * its arguments Bundle is built anew on every read, with the request stored under the key
 * searchReq. The outer class has a private constructor and no other members, so callers only use
 * the factory.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.telvolix.R
import com.telvolix.explore.model.SearchReq
import java.io.Serializable

class SearchDialogFragmentDirections private constructor() {
  private data class ActionSearchDialogToSearchResultFragment(
    val searchReq: SearchReq
  ) : NavDirections {
    /**
     * Must match the action id declared in the navigation graph. Otherwise navigate cannot resolve
     * the destination.
     */
    override val actionId: Int = R.id.action_searchDialog_to_searchResultFragment

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // SearchReq's type is checked at runtime, and Parcelable is tried before Serializable. A
        // type that is neither throws when arguments is read.
        if (Parcelable::class.java.isAssignableFrom(SearchReq::class.java)) {
          result.putParcelable("searchReq", this.searchReq as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SearchReq::class.java)) {
          result.putSerializable("searchReq", this.searchReq as Serializable)
        } else {
          throw UnsupportedOperationException(SearchReq::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun actionSearchDialogToSearchResultFragment(searchReq: SearchReq): NavDirections =
        ActionSearchDialogToSearchResultFragment(searchReq)
  }
}
