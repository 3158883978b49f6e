/*
 * Logs a named analytics event through the hosting MainActivity, after the caller fills a fresh
 * Bundle with its parameters.
 */
package com.telvolix.util

import android.app.Activity
import android.os.Bundle
import android.util.Log

import com.telvolix.MainActivity

fun Activity?.logTelvolixEvent(event: String, bundleTask: (Bundle) -> Unit) {
    try {
        // A null or non-MainActivity receiver throws here and is only logged, as is any failure in
        // bundleTask.
        val activity = this as MainActivity
        Bundle().let {
            bundleTask.invoke(it)
            activity.firebaseAnalytics.logEvent(event, it)
        }
    } catch (e: Exception) {
        Log.e("Firebase Analytic Error", e.message ?: "error occured")
    }
}
