/*
 * Converts the single required parentName argument between a Bundle and a typed object. toBundle
 * writes it under the key "parentName", and fromBundle reads it back. fromBundle rejects a missing
 * key or a null value with IllegalArgumentException.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class SectionsFragmentArgs(
  val parentName: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("parentName", this.parentName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SectionsFragmentArgs {
      // The class loader is set before any value is read from the Bundle.
      bundle.classLoader = SectionsFragmentArgs::class.java.classLoader
      val __parentName : String
      if (bundle.containsKey("parentName")) {
        __parentName = bundle.getString("parentName") ?:
            throw IllegalArgumentException("Argument \"parentName\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"parentName\" is missing and does not have an android:defaultValue")
      }
      return SectionsFragmentArgs(__parentName)
    }
  }
}
