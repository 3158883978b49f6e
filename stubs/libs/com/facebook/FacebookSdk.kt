// Stand-in for the core of the Facebook SDK (com.facebook), which needs Facebook's servers and a
// registered app: the members the app calls, written from its callers. Login (com.facebook.login) signs
// in the account that res/values/stub_accounts.xml names for this machine and keeps it with the current
// AccessToken; Graph requests are answered here from that account: "me" gives the fields asked for in
// the parameter "fields" (id, email, name, first_name, last_name), DELETE "me/permissions" revokes the
// token. No Facebook server is called.
package com.facebook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject

object FacebookSdk {
    private val loggingBehaviors = mutableSetOf<LoggingBehavior>()

    fun sdkInitialize(context: Context) {
        Log.i(TAG, "initialized for ${context.packageName}")
    }

    fun addLoggingBehavior(behavior: LoggingBehavior) {
        loggingBehaviors.add(behavior)
    }

    internal fun log(behavior: LoggingBehavior, message: String) {
        if (behavior in loggingBehaviors) Log.d(TAG, message)
    }

    internal const val TAG = "FacebookSdk"
}

enum class LoggingBehavior { REQUESTS }

enum class HttpMethod { GET, POST, DELETE }

class FacebookException(message: String) : RuntimeException(message)

// A signed-in account's token; `profile` is what the Graph stand-in knows of its user.
class AccessToken internal constructor(val token: String, val userId: String, internal val profile: JSONObject) {
    internal var revoked = false

    companion object {
        private var current: AccessToken? = null

        fun getCurrentAccessToken(): AccessToken? = current

        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}

interface FacebookCallback<in RESULT> {
    fun onSuccess(result: RESULT?)

    fun onCancel()

    fun onError(error: FacebookException?)
}

// Hands the Activity results that the app passes on to the handler registered for their request code.
class CallbackManager internal constructor() {
    private val handlers = mutableMapOf<Int, (Int, Intent?) -> Unit>()

    internal fun register(requestCode: Int, handler: (resultCode: Int, data: Intent?) -> Unit) {
        handlers[requestCode] = handler
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }

    object Factory {
        fun create() = CallbackManager()
    }
}

class GraphResponse internal constructor(val jsonObject: JSONObject?, val error: FacebookException?)

// Answered on the main thread after executeAsync returns.
class GraphRequest(
    private val accessToken: AccessToken?,
    private val graphPath: String?,
    parameters: Bundle?,
    private val httpMethod: HttpMethod?,
    private val callback: Callback?
) {
    var parameters: Bundle = parameters ?: Bundle()

    fun interface Callback {
        fun onCompleted(response: GraphResponse?)
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?)
    }

    fun executeAsync() {
        val method = httpMethod ?: HttpMethod.GET
        FacebookSdk.log(LoggingBehavior.REQUESTS, "$method /$graphPath $parameters")
        val response = answer(method)
        Handler(Looper.getMainLooper()).post { callback?.onCompleted(response) }
    }

    private fun answer(method: HttpMethod): GraphResponse {
        val token = accessToken
        if (token == null || token.revoked) return GraphResponse(null, FacebookException("no valid access token"))
        val path = graphPath?.trim('/')
        return when {
            path == "me" && method == HttpMethod.GET -> {
                val me = JSONObject()
                val fields = parameters.getString("fields") ?: "id,name"
                fields.split(',').map { it.trim() }.filter { token.profile.has(it) }
                    .forEach { me.put(it, token.profile.get(it)) }
                GraphResponse(me, null)
            }
            path == "me/permissions" && method == HttpMethod.DELETE -> {
                token.revoked = true
                GraphResponse(JSONObject().put("success", true), null)
            }
            else -> GraphResponse(null, FacebookException("unknown request $method /$graphPath"))
        }
    }

    companion object {
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?) =
            GraphRequest(accessToken, "me", null, HttpMethod.GET) { response ->
                callback?.onCompleted(response?.jsonObject, response)
            }
    }
}
