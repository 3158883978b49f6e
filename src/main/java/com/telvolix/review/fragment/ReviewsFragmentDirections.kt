/*
 * Builds the navigation action from the reviews screen to the write-review screen, carrying a Book
 * and a ReviewOnList. The outer constructor and the action class are both private, so callers get
 * the action only as a NavDirections from the companion factory. The navigation controller reads
 * actionId to pick the destination and arguments to get the Bundle, which
 * WriteReviewFragmentArgs.fromBundle reads back under the same keys.
 */
package com.telvolix.review.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.review.model.ReviewOnList
import java.io.Serializable

class ReviewsFragmentDirections private constructor() {
  private data class ActionReviewsFragmentToWriteReviewFragment(
    val bookArg: Book,
    val reviewArg: ReviewOnList
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_reviewsFragment_to_writeReviewFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The put method is chosen by the declared class, not the runtime object. A type that is
        // neither Parcelable nor Serializable throws only when arguments is read, not when the
        // action is built.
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
  }

  companion object {
    fun actionReviewsFragmentToWriteReviewFragment(bookArg: Book, reviewArg: ReviewOnList):
        NavDirections = ActionReviewsFragmentToWriteReviewFragment(bookArg, reviewArg)
  }
}
