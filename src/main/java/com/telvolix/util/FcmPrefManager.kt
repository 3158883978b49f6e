package com.telvolix.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the push token in a preferences file of its own, so SharedPref.clear() on sign-out leaves
 * it in place for the next user of this device.
 */
class FcmPrefManager(context: Context) {

    companion object {
        const val PREF_KEY = "com.telvolix.fcm_pref"

        const val FCM_TOKEN = "fcm_token"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)

    fun saveFcmToken(token: String) {
        prefs.edit().putString(FCM_TOKEN, token).commit()
    }

    fun getFcmToken(): String? = prefs.getString(FCM_TOKEN, "")
}
