/*
 * Carries the SectionBooks argument for the book list screen and converts it to and from a Bundle
 * under the key "sectionArg". toBundle checks at runtime which interface SectionBooks implements,
 * preferring Parcelable over Serializable. fromBundle reverses this and throws when the key is
 * absent or holds null. BookListFragment calls fromBundle on its arguments before reading the
 * section.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.telvolix.home.model.SectionBooks
import java.io.Serializable

data class BookListFragmentArgs(
  val sectionArg: SectionBooks
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): BookListFragmentArgs {
      // The class loader is set so that the stored Parcelable can be rebuilt with this app's
      // classes.
      bundle.setClassLoader(BookListFragmentArgs::class.java.classLoader)
      val __sectionArg : SectionBooks?
      if (bundle.containsKey("sectionArg")) {
        if (Parcelable::class.java.isAssignableFrom(SectionBooks::class.java) ||
            Serializable::class.java.isAssignableFrom(SectionBooks::class.java)) {
          // bundle.get returns the stored value whichever form was used to write it, so one cast
          // covers both.
          __sectionArg = bundle.get("sectionArg") as SectionBooks?
        } else {
          throw UnsupportedOperationException(SectionBooks::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__sectionArg == null) {
          throw IllegalArgumentException("Argument \"sectionArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        // No default value exists, so a missing key is an error rather than a fallback.
        throw IllegalArgumentException("Required argument \"sectionArg\" is missing and does not have an android:defaultValue")
      }
      return BookListFragmentArgs(__sectionArg)
    }
  }
}
