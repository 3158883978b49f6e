/*
 * Carries the Book that ReadBlockerFragment needs across navigation as a Bundle entry under the
 * key "bookArg". toBundle writes it and fromBundle reads it back, and both reject a Book type that
 * is neither Parcelable nor Serializable.
 */
package com.telvolix.reader.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.telvolix.home.model.Book
import java.io.Serializable

data class ReadBlockerFragmentArgs(
    val bookArg: Book
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a Book implementing both interfaces is stored with
        // putParcelable.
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
        fun fromBundle(bundle: Bundle): ReadBlockerFragmentArgs {
            // Setting the class loader lets the Bundle rebuild the Book from its stored form using
            // this app's classes.
            bundle.setClassLoader(ReadBlockerFragmentArgs::class.java.classLoader)
            val __bookArg : Book?
            if (bundle.containsKey("bookArg")) {
                if (Parcelable::class.java.isAssignableFrom(Book::class.java) ||
                    Serializable::class.java.isAssignableFrom(Book::class.java)) {
                    // Bundle.get returns whichever form was stored, and the cast accepts both the
                    // Parcelable and the Serializable case.
                    __bookArg = bundle.get("bookArg") as Book?
                } else {
                    throw UnsupportedOperationException(Book::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present but null entry and a missing key both throw IllegalArgumentException,
                // so the returned args always hold a non-null Book.
                if (__bookArg == null) {
                    throw IllegalArgumentException("Argument \"bookArg\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bookArg\" is missing and does not have an android:defaultValue")
            }
            return ReadBlockerFragmentArgs(__bookArg)
        }
    }
}
