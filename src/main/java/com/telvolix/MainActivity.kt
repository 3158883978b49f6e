/*
 * Hosts the app's screens and owns a socket.io client plus deep-link, network-banner and
 * app-rating handling. The socket is built in onCreate but connects only when
 * socketConnectAndEmitMessage is called; nothing in this class calls it. The "ack" listener
 * replies with device details over the "message" event, and onDestroy disconnects. The launch Uri
 * is saved in onCreate and handed out once by getBookDetailFromDeepLink, which clears it.
 * getAppRated asks the view model whether to show a rating dialog, and the dialog's buttons report
 * the user's choice through setAppRated.
 */
package com.telvolix

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.telvolix.home.HomeViewModel
import com.telvolix.home.fragment.HomeFragment
import com.telvolix.util.SharedPref
import com.telvolix.util.SocketAckData
import com.telvolix.util.SocketDTO
import com.telvolix.util.getDeviceModel
import com.telvolix.util.getDeviceName
import com.telvolix.util.getDeviceOsVersion
import com.telvolix.util.stopConnectivityCheck
import com.github.nkzawa.emitter.Emitter
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() {

    companion object {
        const val SOCKET_EMIT_MESSAGE = "message"
    }

    /**
     * Launch intent's Uri, kept until getBookDetailFromDeepLink consumes it; null after that, or
     * when the activity was not opened with data.
     */
    private var data: Uri? = null
    /**
     * Assigned by initSocket and then used by setUpSocketConnection, the ack listener and
     * onDestroy.
     */
    private lateinit var mSocket: Socket
    private val viewModel: HomeViewModel by viewModel()
    lateinit var firebaseAnalytics: FirebaseAnalytics
    private val pref by inject<SharedPref>()
    lateinit var homeFragment: HomeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to every view inflated
        // afterwards.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        data = intent.data
        initSocket()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    private fun initSocket() {
        try {
            val options = IO.Options()
            // Up to 5 reconnection attempts, with the delay starting at 5 s and capped at 20 s.
            options.reconnection = true
            options.reconnectionDelay = 5000
            options.reconnectionDelayMax = 20000
            options.reconnectionAttempts = 5
            // Only builds the client; no connection is opened until connect() runs.
            mSocket = IO.socket(getString(R.string.socket_url), options)

        } catch (e: URISyntaxException) {
            Log.e("Socket Exception", e.message)
        }
    }

    private fun setUpSocketConnection() {
        mSocket.on(Socket.EVENT_CONNECT, onConnect)
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket.on("ack", handleIncomingMessages)
    }

    fun socketConnectAndEmitMessage() {
        mSocket.connect()
        setUpSocketConnection()
    }

    private val onConnect = Emitter.Listener {
        Log.v("SOCKET", "connected...")

    }

    private val onConnectError = Emitter.Listener {
        Log.e("SOCKET", "error connecting")

    }

    // When the ack carries no e-mail, the device details are sent to the server
    private val handleIncomingMessages: Emitter.Listener = Emitter.Listener { args ->
        runOnUiThread {
            // Expects the first event argument to be a JSONObject, which is logged raw and also
            // parsed by Gson into SocketAckData.
            val jsonObject = args[0] as JSONObject
            val socketAckData = Gson().fromJson(jsonObject.toString(), SocketAckData::class.java)
            try {
                Log.e("Socket", jsonObject.toString())
                // The safe call makes a missing ackData, a null email and an empty email all
                // trigger the reply.
                if (socketAckData.ackData?.email.isNullOrEmpty()) {
                    // The Gson string is re-parsed so that the payload is emitted as a JSON object
                    // rather than as a plain string.
                    val jsonString = Gson().toJson(
                        SocketDTO(
                            "APP",
                            pref.accessToken,
                            getDeviceOsVersion(),
                            "${getDeviceName()}${getDeviceModel()}",
                            "230020008"
                        )
                    )

                    val jsonMessage = JSONObject(jsonString)
                    mSocket.emit(SOCKET_EMIT_MESSAGE, jsonMessage);
                }
            } catch (e: JSONException) {

            }
        }
    }


    /**
     * Returns the last path segment of the saved link and clears the link, so a second call
     * returns null. For example, ".../book/42" yields "42", and a link ending in "/" yields ""
     * because split keeps the trailing empty piece.
     */
    fun getBookDetailFromDeepLink(): String? {
        val intentData: String?
        val uri = data

        if (uri != null) {
            val pattern = uri.toString().split("/")
            data = null
            intentData = pattern[pattern.size - 1]
        } else {
            intentData = null
        }
        return intentData

    }

    /**
     * Offline shows the banner; online sets it to GONE so that it frees its space. The safe call
     * skips layouts that have no such view.
     */
    fun showNetworkError(connected: Boolean) {
        when {
            !connected -> {
                findViewById<TextView>(R.id.network_error_view)?.visibility = View.VISIBLE
            }
            else -> {
                findViewById<TextView>(R.id.network_error_view)?.visibility = View.GONE
            }
        }
    }

    fun getAppRated() {
        // The observer is bound to this activity's lifecycle.
        viewModel.getAppRated().observe(this, Observer {
            // The dialog opens only when freshContent is non-null and data.showPopUp is true.
            if (it.freshContent != null) {
                if (it.data != null && it.data!!.showPopUp!!) {
                    showAppRatingDialog()
                }
            }
        })
    }

    private fun showAppRatingDialog() {
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.dialog_rating, null)
        val rateUs = dialogView.findViewById<Button>(R.id.rate_us_btn)
        val notNow = dialogView.findViewById<Button>(R.id.not_now_btn)

        val ratingPopUp = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()
        ratingPopUp.setCancelable(true)
        // A transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        val window = ratingPopUp.window
        window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    this,
                    android.R.color.transparent
                )
            )
        )
        // "Not now" records false; "Rate us" opens the store first and then records true. Both
        // buttons close the dialog.
        notNow.setOnClickListener {
            setAppRated(false)
            ratingPopUp.cancel()
        }
        rateUs.setOnClickListener {
            navigateToPlayStore()
            setAppRated(true)
            ratingPopUp.cancel()
        }
        ratingPopUp.show()
    }

    private fun setAppRated(isAppRated: Boolean) {
        // Sends the choice through the view model and observes the result with this activity's
        // lifecycle.
        viewModel.setAppRated(isAppRated).observe(this, Observer {
            if (it.freshContent != null) {
                it.message?.length
            }
        })
    }

    fun navigateToPlayStore() {
        val appPackageName = packageName
        // Tries the market: scheme first; if no activity can handle it, the web store page for the
        // same package id is opened instead.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    override fun onActionModeStarted(mode: ActionMode) {
        super.onActionModeStarted(mode)
        // Empties every action mode's menu, so text selection shows no copy, paste or share items.
        mode.menu.clear()
        mode.menu.close()
    }

    override fun onStop() {
        super.onStop()
        stopConnectivityCheck(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The socket is disconnected only here, on destroy, and not in onStop.
        mSocket.disconnect()
    }

}
