/*
 * Handles Firebase Cloud Messaging callbacks by saving each new registration token to an injected
 * preference store and only logging incoming messages.
 */
package com.telvolix.util

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TelvolixFCMService : FirebaseMessagingService(), KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so an FcmPrefManager binding must exist before a
     * token arrives.
     */
    private val pref: FcmPrefManager by inject()

    override fun onNewToken(token: String) {
        pref.saveFcmToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Logs the data map and the notification body, which is null for data-only messages.
        Log.e("FCM message","${message.data} ${message.notification?.body}")
    }
}
