/*
 * Builds the navigation actions that lead out of the reader screen, each pairing an action id with
 * a Bundle of arguments. Callers use the companion functions, which return the NavDirections
 * interface and hide the private data classes. Those classes keep their arguments as fields and
 * pack them into a new Bundle each time the arguments property is read. Object arguments are
 * stored as Parcelable or Serializable, depending on which interface their class implements. The
 * global actions are passed through unchanged from MainNavGraphDirections.
 */
package com.telvolix.reader

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.telvolix.MainNavGraphDirections
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.reader.model.Content
import com.telvolix.reader.model.MetaDetail
import java.io.Serializable

/**
 * The private constructor keeps this class from being instantiated, so only its companion
 * functions are used.
 */
class ReaderFragmentDirections private constructor() {
  private data class ActionReaderFragmentToReaderContentsFragment(
    public val contentsArg: Array<Content>,
    public val metaArg: MetaDetail,
    public val bookArg: Book
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_readerFragment_to_readerContentsFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // The Content array goes in directly as a Parcelable array, so Content must be Parcelable
        // for this line to compile.
        result.putParcelableArray("contentsArg", this.contentsArg)
        // Parcelable is checked first, so a MetaDetail that implements both interfaces is stored
        // as Parcelable. The class check runs only when arguments is read, so an unsupported type
        // fails then, with UnsupportedOperationException, and not when the action is created.
        if (Parcelable::class.java.isAssignableFrom(MetaDetail::class.java)) {
          result.putParcelable("metaArg", this.metaArg as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MetaDetail::class.java)) {
          result.putSerializable("metaArg", this.metaArg as Serializable)
        } else {
          throw UnsupportedOperationException(MetaDetail::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Book follows the same order: Parcelable first, then Serializable, otherwise it throws.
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

  private data class ActionReaderFragmentToAddNoteFragment(
    public val cfiArg: String,
    public val colorArg: String,
    public val excerptArg: String,
    public val noteArg: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_readerFragment_to_addNoteFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // Each string is stored under a key that matches its property name, and the receiving
        // screen must read those same four keys.
        result.putString("cfiArg", this.cfiArg)
        result.putString("colorArg", this.colorArg)
        result.putString("excerptArg", this.excerptArg)
        result.putString("noteArg", this.noteArg)
        return result
      }
  }

  private data class ActionReaderFragmentToReadBlockerFragment(
    public val bookArg: Book
  ) : NavDirections {
    public override val actionId: Int = R.id.action_readerFragment_toReadBlockerFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // This repeats the Book packing used for the contents action, under the same bookArg key.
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

  public companion object {
    /**
     * A new action object is made on every call, and its Bundle is built later, when navigation
     * reads arguments.
     */
    public fun actionReaderFragmentToReaderContentsFragment(
      contentsArg: Array<Content>,
      metaArg: MetaDetail,
      bookArg: Book
    ): NavDirections = ActionReaderFragmentToReaderContentsFragment(contentsArg, metaArg, bookArg)

    public fun actionReaderFragmentToAddNoteFragment(
      cfiArg: String,
      colorArg: String,
      excerptArg: String,
      noteArg: String
    ): NavDirections = ActionReaderFragmentToAddNoteFragment(cfiArg, colorArg, excerptArg, noteArg)

    public fun actionReaderFragmentToReadBlockerFragment(bookArg: Book): NavDirections =
        ActionReaderFragmentToReadBlockerFragment(bookArg)

    /**
     * The global actions delegate to MainNavGraphDirections, so they can be reached from here with
     * the same id and arguments.
     */
    public fun actionGlobalToLangingEntryFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLangingEntryFragment()

    public fun actionGlobalToSuccessFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToSuccessFragment()

    public fun actionGlobalToLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalToLoginFragment()
  }
}
