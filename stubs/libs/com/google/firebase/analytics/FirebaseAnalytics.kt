// Stand-in for Firebase Analytics, which needs Google's servers and a registered app: the members the
// app calls, written from its callers. Each logged event and its bundle go to Logcat (tag
// FirebaseAnalytics); nothing is sent anywhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "event $name ${params ?: Bundle.EMPTY}")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val shared by lazy { FirebaseAnalytics() }

        fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}
