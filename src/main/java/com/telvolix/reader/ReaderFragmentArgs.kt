/*
 * Carries the reader screen's two navigation arguments, a path string and a Book, to and from a
 * Bundle. toBundle writes them under the keys readerPath and bookArg. fromBundle reads them back
 * under those same keys, so the two methods must keep the keys in step. A missing or null value
 * throws IllegalArgumentException rather than yielding a default.
 */
package com.telvolix.reader

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.telvolix.home.model.Book
import java.io.Serializable

data class ReaderFragmentArgs(
  val readerPath: String,
  val bookArg: Book
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("readerPath", this.readerPath)
    // The Book type decides the storage, with Parcelable tried first and Serializable second. If
    // Book is neither, the method throws instead of leaving the argument out.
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ReaderFragmentArgs {
      // Points the bundle at this class's loader before reading so the stored Book can be
      // unpacked.
      bundle.classLoader = ReaderFragmentArgs::class.java.classLoader
      val __readerPath : String?
      if (bundle.containsKey("readerPath")) {
        __readerPath = bundle.getString("readerPath")
        if (__readerPath == null) {
          throw IllegalArgumentException("Argument \"readerPath\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"readerPath\" is missing and does not have an android:defaultValue")
      }
      val __bookArg : Book?
      if (bundle.containsKey("bookArg")) {
        if (Parcelable::class.java.isAssignableFrom(Book::class.java) ||
            Serializable::class.java.isAssignableFrom(Book::class.java)) {
          // The stored value is cast to Book with no type check, so any other object under bookArg
          // fails here.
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
      return ReaderFragmentArgs(__readerPath, __bookArg)
    }
  }
}
