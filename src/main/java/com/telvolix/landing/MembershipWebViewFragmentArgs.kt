/*
 * Carries the two string arguments of the membership web page between navigation destinations.
 * toBundle writes both values under fixed keys, and fromBundle reads them back under the same
 * keys. fromBundle rejects a bundle in which either key is absent or holds null.
 */
package com.telvolix.landing

import android.os.Bundle
import androidx.navigation.NavArgs

data class MembershipWebViewFragmentArgs(
  val webUrlArg: String,
  val titleArg: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("webUrlArg", this.webUrlArg)
    result.putString("titleArg", this.titleArg)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MembershipWebViewFragmentArgs {
      // The bundle's class loader is set to this class's loader before any value is read from it.
      bundle.classLoader = MembershipWebViewFragmentArgs::class.java.classLoader
      val __webUrlArg : String?
      if (bundle.containsKey("webUrlArg")) {
        __webUrlArg = bundle.getString("webUrlArg")
        // A key that is present but holds null is rejected separately from a missing key, so both
        // constructor values are always non-null.
        if (__webUrlArg == null) {
          throw IllegalArgumentException("Argument \"webUrlArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"webUrlArg\" is missing and does not have an android:defaultValue")
      }
      val __titleArg : String?
      if (bundle.containsKey("titleArg")) {
        __titleArg = bundle.getString("titleArg")
        if (__titleArg == null) {
          throw IllegalArgumentException("Argument \"titleArg\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"titleArg\" is missing and does not have an android:defaultValue")
      }
      // Both keys must be present for this line to be reached, and each check throws before the
      // next argument is read.
      return MembershipWebViewFragmentArgs(__webUrlArg, __titleArg)
    }
  }
}
