/*
 * Holds the single required SearchReq navigation argument and converts it to and from a Bundle
 * under the key "searchReq". toBundle stores it as a Parcelable if SearchReq implements
 * Parcelable, as a Serializable otherwise, and throws if it is neither. fromBundle reverses this
 * and throws IllegalArgumentException when the key is missing or its value is null.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.telvolix.explore.model.SearchReq
import java.io.Serializable

data class SearchResultFragmentArgs(
  val searchReq: SearchReq
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a type that implements both is stored as a Parcelable.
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SearchResultFragmentArgs {
      // Sets the class loader so the bundle can rebuild the app's SearchReq class from its stored
      // form.
      bundle.setClassLoader(SearchResultFragmentArgs::class.java.classLoader)
      val __searchReq : SearchReq?
      if (bundle.containsKey("searchReq")) {
        if (Parcelable::class.java.isAssignableFrom(SearchReq::class.java) ||
            Serializable::class.java.isAssignableFrom(SearchReq::class.java)) {
          // The cast is to a nullable type, so a stored null reaches the null check below instead
          // of failing the cast.
          __searchReq = bundle.get("searchReq") as SearchReq?
        } else {
          throw UnsupportedOperationException(SearchReq::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__searchReq == null) {
          throw IllegalArgumentException("Argument \"searchReq\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"searchReq\" is missing and does not have an android:defaultValue")
      }
      return SearchResultFragmentArgs(__searchReq)
    }
  }
}
