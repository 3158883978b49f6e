/*
 * Converts the search dialog's single navigation argument, a required non-null string stored under
 * the key searchArg, to and from a Bundle. fromBundle throws IllegalArgumentException when the key
 * is absent or holds null, so every navigation to the dialog must supply it, even if only as an
 * empty string.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class SearchDialogFragmentArgs(
   val searchArg: String,
) : NavArgs {

   fun toBundle(): Bundle {
      val result = Bundle()
      result.putString("searchArg", this.searchArg)
      return result
   }

   companion object {
      @JvmStatic
      fun fromBundle(bundle: Bundle): SearchDialogFragmentArgs {
         // Makes values read from the bundle resolve classes through this class's loader.
         bundle.setClassLoader(SearchDialogFragmentArgs::class.java.classLoader)
         val __searchArg : String?
         if (bundle.containsKey("searchArg")) {
            __searchArg = bundle.getString("searchArg")
            if (__searchArg == null) {
               throw IllegalArgumentException("Argument \"searchArg\" is marked as non-null but was passed a null value.")
            }
         } else {
            throw IllegalArgumentException("Required argument \"searchArg\" is missing and does not have an android:defaultValue")
         }
         return SearchDialogFragmentArgs(__searchArg)
      }
   }
}
