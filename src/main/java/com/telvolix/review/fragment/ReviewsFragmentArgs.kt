/*
 * Packs the book and the review count for the reviews screen into a Bundle and reads them back.
 * toBundle stores the book as Parcelable or as Serializable, whichever Book's class implements,
 * and stores the count as an int. fromBundle reads the same two keys. It throws if either key is
 * absent, if the book is null, or if Book implements neither interface. ReviewsFragment calls
 * fromBundle on its arguments.
 */
package com.telvolix.review.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.telvolix.home.model.Book
import java.io.Serializable

data class ReviewsFragmentArgs(
  val bookArg: Book,
  val reviewsCount: Int
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a Book that implements both interfaces is stored as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(Book::class.java)) {
      result.putParcelable("bookArg", this.bookArg as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Book::class.java)) {
      result.putSerializable("bookArg", this.bookArg as Serializable)
    } else {
      throw UnsupportedOperationException(Book::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.putInt("reviewsCount", this.reviewsCount)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ReviewsFragmentArgs {
      // Setting the class loader lets the bundle unparcel Book using this app's classes.
      bundle.classLoader = ReviewsFragmentArgs::class.java.classLoader
      val __bookArg : Book?
      if (bundle.containsKey("bookArg")) {
        if (Parcelable::class.java.isAssignableFrom(Book::class.java) ||
            Serializable::class.java.isAssignableFrom(Book::class.java)) {
          __bookArg = bundle.get("bookArg") as Book?
        } else {
          throw UnsupportedOperationException(Book::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__bookArg == null) {
          throw IllegalArgumentException("Argument \"bookArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"bookArg\" is missing and does not have an android:defaultValue")
      }
      val __reviewsCount : Int
      if (bundle.containsKey("reviewsCount")) {
        // Presence is checked first because getInt would return 0 for a missing key.
        __reviewsCount = bundle.getInt("reviewsCount")
      } else {
        throw IllegalArgumentException("Required argument \"reviewsCount\" is missing and does not have an android:defaultValue")
      }
      return ReviewsFragmentArgs(__bookArg, __reviewsCount)
    }
  }
}
