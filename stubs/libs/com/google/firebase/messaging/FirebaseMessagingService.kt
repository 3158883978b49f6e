// Stand-in for Firebase Cloud Messaging's service base, which needs Google's servers and a registered app:
// the base that util/TelvolixFCMService extends and the RemoteMessage members it reads, written from
// their callers. No server sends anything here; an Intent started at the service delivers instead: with
// the action com.google.firebase.MESSAGING_EVENT its string extras make a RemoteMessage (the extra
// "notification_body" its notification's body, the rest its data) for onMessageReceived, and with the
// action com.google.firebase.messaging.NEW_TOKEN its extra "token" goes to onNewToken.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String) {
    }

    open fun onMessageReceived(message: RemoteMessage) {
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_MESSAGING_EVENT -> onMessageReceived(RemoteMessage(intent.extras ?: Bundle()))
            ACTION_NEW_TOKEN -> intent.getStringExtra(EXTRA_TOKEN)?.let { onNewToken(it) }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
        const val EXTRA_TOKEN = "token"
    }
}

class RemoteMessage(extras: Bundle) {
    val data: Map<String, String> = extras.keySet()
        .filter { it != EXTRA_NOTIFICATION_BODY }
        .mapNotNull { key -> extras.getString(key)?.let { key to it } }
        .toMap()

    val notification: Notification? = extras.getString(EXTRA_NOTIFICATION_BODY)?.let { Notification(it) }

    class Notification(val body: String?)

    companion object {
        const val EXTRA_NOTIFICATION_BODY = "notification_body"
    }
}
