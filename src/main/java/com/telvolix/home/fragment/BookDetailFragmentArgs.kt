/*
 * Holds the single required Book argument of a navigation destination and converts it to and from
 * a Bundle. toBundle stores the book under the key "bookArg", choosing Parcelable or Serializable
 * by inspecting the Book class at runtime. fromBundle reads the same key back and rejects a
 * missing key or a null value.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.telvolix.home.model.Book
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class BookDetailFragmentArgs(
    val bookArg: Book
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a Book that implements both interfaces is stored as a
        // Parcelable.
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
        fun fromBundle(bundle: Bundle): BookDetailFragmentArgs {
            // Sets the class loader so that the Book value can be unmarshalled when it is read
            // below.
            bundle.setClassLoader(BookDetailFragmentArgs::class.java.classLoader)
            val __bookArg : Book?
            if (bundle.containsKey("bookArg")) {
                if (Parcelable::class.java.isAssignableFrom(Book::class.java) ||
                        Serializable::class.java.isAssignableFrom(Book::class.java)) {
                    __bookArg = bundle.get("bookArg") as Book?
                } else {
                    throw UnsupportedOperationException(Book::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null still fails, because the argument is
                // non-null.
                if (__bookArg == null) {
                    throw IllegalArgumentException("Argument \"bookArg\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bookArg\" is missing and does not have an android:defaultValue")
            }
            return BookDetailFragmentArgs(__bookArg)
        }
    }
}
