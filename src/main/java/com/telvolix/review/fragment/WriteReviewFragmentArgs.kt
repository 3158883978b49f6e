/*
 * Holds the two arguments of the write-review screen and moves them into and out of a Bundle.
 * toBundle writes bookArg and reviewArg under the same key strings that ReviewsFragmentDirections
 * uses, so the keys must match in both files. fromBundle reverses that. It requires both keys,
 * rejects nulls and throws instead of returning a partial object.
 */
package com.telvolix.review.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.telvolix.home.model.Book
import com.telvolix.review.model.ReviewOnList
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class WriteReviewFragmentArgs(
  val bookArg: Book,
  val reviewArg: ReviewOnList
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(Book::class.java)) {
      result.putParcelable("bookArg", this.bookArg as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Book::class.java)) {
      result.putSerializable("bookArg", this.bookArg as Serializable)
    } else {
      throw UnsupportedOperationException(Book::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(ReviewOnList::class.java)) {
      result.putParcelable("reviewArg", this.reviewArg as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ReviewOnList::class.java)) {
      result.putSerializable("reviewArg", this.reviewArg as Serializable)
    } else {
      throw UnsupportedOperationException(ReviewOnList::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WriteReviewFragmentArgs {
      // Sets this class's loader so the bundle can rebuild Parcelable values of app classes when
      // it unparcels them.
      bundle.setClassLoader(WriteReviewFragmentArgs::class.java.classLoader)
      val __bookArg : Book?
      if (bundle.containsKey("bookArg")) {
        if (Parcelable::class.java.isAssignableFrom(Book::class.java) ||
            Serializable::class.java.isAssignableFrom(Book::class.java)) {
          // The value is read untyped and then cast. A stored value of another type throws
          // ClassCastException. The nullable cast lets a stored null reach the check below.
          __bookArg = bundle.get("bookArg") as Book?
        } else {
          throw UnsupportedOperationException(Book::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // containsKey is true for a key stored with a null value, so a null has to be rejected
        // separately from a missing key.
        if (__bookArg == null) {
          throw IllegalArgumentException(
              "Argument \"bookArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"bookArg\" is missing and does not have an android:defaultValue")
      }
      val __reviewArg : ReviewOnList?
      if (bundle.containsKey("reviewArg")) {
        if (Parcelable::class.java.isAssignableFrom(ReviewOnList::class.java) ||
            Serializable::class.java.isAssignableFrom(ReviewOnList::class.java)) {
          __reviewArg = bundle.get("reviewArg") as ReviewOnList?
        } else {
          throw UnsupportedOperationException(ReviewOnList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__reviewArg == null) {
          throw IllegalArgumentException(
              "Argument \"reviewArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"reviewArg\" is missing and does not have an android:defaultValue")
      }
      // Both locals are definitely assigned and smart-cast to non-null here, since every other
      // path threw.
      return WriteReviewFragmentArgs(__bookArg, __reviewArg)
    }
  }
}
