/*
 * Carries the four string arguments of the note screen and converts them to and from a Bundle.
 * toBundle writes each value under a key equal to its property name, and fromBundle reads those
 * same keys, so the two must change together. All four are required and non-null, while empty
 * strings are accepted.
 */
package com.telvolix.reader.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class AddNoteFragmentArgs(
  val cfiArg: String,
  val colorArg: String,
  val excerptArg: String,
  val noteArg: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("cfiArg", this.cfiArg)
    result.putString("colorArg", this.colorArg)
    result.putString("excerptArg", this.excerptArg)
    result.putString("noteArg", this.noteArg)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AddNoteFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.classLoader = AddNoteFragmentArgs::class.java.classLoader
      val __cfiArg : String?
      if (bundle.containsKey("cfiArg")) {
        __cfiArg = bundle.getString("cfiArg")
        if (__cfiArg == null) {
          throw IllegalArgumentException("Argument \"cfiArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"cfiArg\" is missing and does not have an android:defaultValue")
      }
      // The keys are checked in declaration order, and the first one that fails stops parsing with
      // its own exception.
      val __colorArg : String?
      if (bundle.containsKey("colorArg")) {
        __colorArg = bundle.getString("colorArg")
        if (__colorArg == null) {
          throw IllegalArgumentException("Argument \"colorArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"colorArg\" is missing and does not have an android:defaultValue")
      }
      val __excerptArg : String?
      if (bundle.containsKey("excerptArg")) {
        __excerptArg = bundle.getString("excerptArg")
        if (__excerptArg == null) {
          throw IllegalArgumentException("Argument \"excerptArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"excerptArg\" is missing and does not have an android:defaultValue")
      }
      val __noteArg : String?
      if (bundle.containsKey("noteArg")) {
        __noteArg = bundle.getString("noteArg")
        if (__noteArg == null) {
          throw IllegalArgumentException("Argument \"noteArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"noteArg\" is missing and does not have an android:defaultValue")
      }
      // Arguments are passed positionally, in the same order as the constructor declares them.
      return AddNoteFragmentArgs(__cfiArg, __colorArg, __excerptArg, __noteArg)
    }
  }
}
