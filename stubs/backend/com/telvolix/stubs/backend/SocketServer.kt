/*
 * Socket side of the Telvolix backend stand-in (stubs/backend, test sources): a socket.io server (netty-socketio)
 * at 127.0.0.1:3200 for the app's socket.io client. On connect it sends "ack" with {"data": AckData fields};
 * it records each "message" payload it receives, and when that payload carries a live token it sends a new
 * "ack" naming the token's user.
 */
package com.telvolix.stubs.backend

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicInteger

class SocketServer(private val store: () -> Store) {
    private val sessions = AtomicInteger()

    fun start() {
        val server = SocketIOServer(Configuration().apply {
            hostname = StubBackend.HOST
            port = StubBackend.SOCKET_PORT
            socketConfig.isReuseAddress = true
        })
        server.addConnectListener { client -> client.sendEvent("ack", ack(client, sessions.incrementAndGet(), null)) }
        server.addEventListener("message", Any::class.java) { client, payload, _ ->
            val json = Gson().toJson(payload)
            val s = store()
            val user = synchronized(s) {
                s.socketMessages += json
                (payload as? Map<*, *>)?.values?.firstNotNullOfOrNull { value -> (value as? String)?.let { s.tokens[it] } }
            }
            if (user != null) client.sendEvent("ack", ack(client, sessions.incrementAndGet(), user))
        }
        server.start()
    }

    private fun ack(client: SocketIOClient, id: Int, user: User?) = mapOf(
        "data" to mapOf(
            "id" to id, "session_id" to client.sessionId.toString(), "user_id" to (user?.id ?: 0),
            "email" to (user?.email ?: ""), "source" to (if (user == null) "" else "APP"), "time_in" to Store.now()
        )
    )
}
