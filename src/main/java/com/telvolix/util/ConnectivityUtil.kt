package com.telvolix.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.telvolix.MainActivity

private val connectivityCallbacks = mutableMapOf<Activity, MutableMap<Class<*>, ConnectivityManager.NetworkCallback>>()

/**
 * Tells onChange the connection state now and on every change, on the main thread, and shows or
 * hides MainActivity's offline banner with it. A call from the same place (onChange's class) replaces the
 * activity's earlier watch from there; stopConnectivityCheck ends every watch of activity.
 */
fun checkConnectivity(context: Context, activity: Activity, onChange: (Boolean) -> Unit) {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val report = { connected: Boolean ->
        activity.runOnUiThread {
            (activity as? MainActivity)?.showNetworkError(connected)
            onChange(connected)
        }
    }
    report(manager.activeNetworkInfo?.isConnected == true)
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = report(true)
        override fun onLost(network: Network) = report(false)
    }
    connectivityCallbacks.getOrPut(activity) { mutableMapOf() }.put(onChange.javaClass, callback)
        ?.let { manager.unregisterNetworkCallback(it) }
    manager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
}

fun stopConnectivityCheck(activity: Activity) {
    val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    connectivityCallbacks.remove(activity)?.values?.forEach { manager.unregisterNetworkCallback(it) }
}

/**
 * For screens that work without the network, or show their own error: the banner goes away.
 */
fun Activity?.hideNetworkError() {
    (this as? MainActivity)?.showNetworkError(true)
}

@JvmName("hideNetworkErrorOf")
fun hideNetworkError(activity: Activity?) = activity.hideNetworkError()
