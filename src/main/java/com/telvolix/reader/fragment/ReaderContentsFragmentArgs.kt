/*
 * Holds the three required navigation arguments of the contents screen and converts them to and
 * from a Bundle under the keys contentsArg, metaArg and bookArg. toBundle writes the contents as a
 * Parcelable array. For the metadata and the book, it picks putParcelable or putSerializable by
 * checking their classes. fromBundle reverses this and throws IllegalArgumentException when a key
 * is missing or maps to null, so a returned instance always holds three non-null values.
 */
package com.telvolix.reader.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.telvolix.home.model.Book
import com.telvolix.reader.model.Content
import com.telvolix.reader.model.MetaDetail
import java.io.Serializable

/**
 * Because this is a data class with an array field, equals and hashCode compare contentsArg by
 * array reference, not element by element.
 */
public data class ReaderContentsFragmentArgs(
  public val contentsArg: Array<Content>,
  public val metaArg: MetaDetail,
  public val bookArg: Book
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("contentsArg", this.contentsArg)
    // These checks test the class, not the value, so the same branch is taken on every call. A
    // type that is neither Parcelable nor Serializable makes every call throw
    // UnsupportedOperationException.
    if (Parcelable::class.java.isAssignableFrom(MetaDetail::class.java)) {
      result.putParcelable("metaArg", this.metaArg as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(MetaDetail::class.java)) {
      result.putSerializable("metaArg", this.metaArg as Serializable)
    } else {
      throw UnsupportedOperationException(MetaDetail::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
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

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ReaderContentsFragmentArgs {
      // Set before any read so the bundle can unparcel the app's own Content, MetaDetail and Book
      // classes.
      bundle.classLoader = ReaderContentsFragmentArgs::class.java.classLoader
      val __contentsArg : Array<Content>?
      if (bundle.containsKey("contentsArg")) {
        val __array = bundle.getParcelableArray("contentsArg")
        __contentsArg = if (__array != null) {
          // Each element is cast to Content; an element of any other type raises
          // ClassCastException here.
          Array<Content>(__array.size) {
            __array[it] as Content
          }
        } else {
          null
        }
      } else {
        throw IllegalArgumentException("Required argument \"contentsArg\" is missing and does not have an android:defaultValue")
      }
      // This is separate from the missing-key case: a key that is present but holds a null value
      // also fails.
      if (__contentsArg == null) {
        throw IllegalArgumentException("Argument \"contentsArg\" is marked as non-null but was passed a null value.")
      }
      val __metaArg : MetaDetail?
      if (bundle.containsKey("metaArg")) {
        if (Parcelable::class.java.isAssignableFrom(MetaDetail::class.java) ||
            Serializable::class.java.isAssignableFrom(MetaDetail::class.java)) {
          // bundle.get returns the stored value whichever of the two put methods wrote it.
          __metaArg = bundle.get("metaArg") as MetaDetail?
        } else {
          throw UnsupportedOperationException(MetaDetail::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"metaArg\" is missing and does not have an android:defaultValue")
      }
      if (__metaArg == null) {
        throw IllegalArgumentException("Argument \"metaArg\" is marked as non-null but was passed a null value.")
      }
      val __bookArg : Book?
      if (bundle.containsKey("bookArg")) {
        if (Parcelable::class.java.isAssignableFrom(Book::class.java) ||
            Serializable::class.java.isAssignableFrom(Book::class.java)) {
          __bookArg = bundle.get("bookArg") as Book?
        } else {
          throw UnsupportedOperationException(Book::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"bookArg\" is missing and does not have an android:defaultValue")
      }
      if (__bookArg == null) {
        throw IllegalArgumentException("Argument \"bookArg\" is marked as non-null but was passed a null value.")
      }
      return ReaderContentsFragmentArgs(__contentsArg, __metaArg, __bookArg)
    }
  }
}
