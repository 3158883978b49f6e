/*
 * Creates the navigation directions for the actions that leave the book detail screen. Each one
 * pairs an action id from R.id with a Bundle of arguments. Because the constructors of the outer
 * class and the action classes are private, callers get these objects only through the companion
 * factory functions, typed as NavDirections. Each arguments getter builds a new Bundle every time
 * it is read, storing each value under a fixed string key. A Book, SectionBooks or ReviewOnList
 * value is stored as Parcelable if its class implements that, otherwise as Serializable, and
 * otherwise an exception is thrown.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.home.model.SectionBooks
import com.telvolix.review.model.ReviewOnList
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated. It serves only as a namespace
 * for the companion factories.
 */
class BookDetailFragmentDirections private constructor() {
  /**
   * Being a data class, two instances holding equal Book values are equal. The action id names the
   * book detail screen as both source and target, so the Bundle carries a different Book to a
   * fresh detail screen.
   */
  private data class ActionBookDetailFragmentToBookDetailFragment(
    public val bookArg: Book
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bookDetailFragment_to_bookDetailFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The check runs on the declared class Book, not on the runtime object, so the same branch
        // is taken for every call. When Book implements both interfaces, Parcelable wins because
        // it is tested first.
        if (Parcelable::class.java.isAssignableFrom(Book::class.java)) {
          result.putParcelable("bookArg", this.bookArg as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Book::class.java)) {
          result.putSerializable("bookArg", this.bookArg as Serializable)
        } else {
          // This exception surfaces only when arguments is read, not when the factory builds the
          // directions object.
          throw UnsupportedOperationException(Book::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionBookDetailFragmentToAuthorFragment(
    public val authorId: Int,
    public val authorName: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bookDetailFragment_to_authorFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Both values are stored directly with no type check, so this getter cannot throw. The key
        // strings must match the names the destination reads.
        result.putInt("authorId", this.authorId)
        result.putString("authorName", this.authorName)
        return result
      }
  }

  private data class ActionBookDetailFragmentToBookListFragment(
    public val sectionArg: SectionBooks
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bookDetailFragment_to_bookListFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // SectionBooks follows the same Parcelable-then-Serializable order as Book, under the key
        // "sectionArg".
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

  private data class ActionBookDetailFragmentToReviewsFragment(
    public val bookArg: Book,
    public val reviewsCount: Int
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bookDetailFragment_to_reviewsFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Book::class.java)) {
          result.putParcelable("bookArg", this.bookArg as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Book::class.java)) {
          result.putSerializable("bookArg", this.bookArg as Serializable)
        } else {
          throw UnsupportedOperationException(Book::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The plain Int is added after the book. The keys differ, so the order of the two puts
        // does not matter.
        result.putInt("reviewsCount", this.reviewsCount)
        return result
      }
  }

  private data class ActionBookDetailFragmentToWriteReviewFragment(
    public val bookArg: Book,
    public val reviewArg: ReviewOnList
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bookDetailFragment_to_writeReviewFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The two object arguments are checked in sequence. If either class fails both tests, the
        // getter throws and no partial Bundle is returned.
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

  public companion object {
    /**
     * Each factory only wraps its parameters. No Bundle work happens until arguments is read.
     */
    public fun actionBookDetailFragmentToBookDetailFragment(bookArg: Book): NavDirections =
        ActionBookDetailFragmentToBookDetailFragment(bookArg)

    public fun actionBookDetailFragmentToAuthorFragment(authorId: Int, authorName: String):
        NavDirections = ActionBookDetailFragmentToAuthorFragment(authorId, authorName)

    public fun actionBookDetailFragmentToBookListFragment(sectionArg: SectionBooks):
        NavDirections = ActionBookDetailFragmentToBookListFragment(sectionArg)

    /**
     * This action needs no values, so the library's ActionOnlyNavDirections supplies the action id
     * with an empty arguments Bundle.
     */
    public fun actionBookDetailFragmentToReaderFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_bookDetailFragment_to_readerFragment)

    public fun actionBookDetailFragmentToReviewsFragment(bookArg: Book, reviewsCount: Int):
        NavDirections = ActionBookDetailFragmentToReviewsFragment(bookArg, reviewsCount)

    /**
     * Both parameters are non-null types, so the write-review action always carries a Book and a
     * ReviewOnList.
     */
    public fun actionBookDetailFragmentToWriteReviewFragment(
      bookArg: Book,
      reviewArg: ReviewOnList
    ): NavDirections = ActionBookDetailFragmentToWriteReviewFragment(bookArg, reviewArg)
  }
}
