/*
 * The Telvolix backend stand-in (stubs/backend, test sources): a small working replacement, on this machine,
 * for the servers the app talks to: its REST API (RestServer, http://127.0.0.1:8089/, the app's base_url),
 * the book files (StaticFiles) and the socket.io server (SocketServer, http://127.0.0.1:3200, the app's
 * socket_url), over state kept in memory (Store) that starts from seed.json.
 *
 * Tests call StubBackend.start(); `bash stubs/backend/run.sh` runs main() alone. Robolectric loads test
 * classes once more in each of its sandboxes, so every call made from a sandbox's copy of this class is passed
 * on to the copy in the system class loader: one backend per JVM, whichever sandbox asks.
 */
package com.telvolix.stubs.backend

import java.io.File

object StubBackend {
    const val HOST = "127.0.0.1"
    const val HTTP_PORT = 8089
    const val SOCKET_PORT = 3200

    /** The folder that holds seed.json and books/: the system property telvolix.stubs.dir, or stubs/backend. */
    private val dir = File(System.getProperty("telvolix.stubs.dir") ?: "stubs/backend").absoluteFile

    private val home: Class<*>? = ClassLoader.getSystemClassLoader()
        .takeIf { it !== StubBackend::class.java.classLoader }
        ?.let { runCatching { it.loadClass(StubBackend::class.java.name) }.getOrNull() }

    private var store: Store? = null

    private fun pass(name: String, vararg args: String?): Any? =
        home!!.getMethod(name, *Array(args.size) { String::class.java }).invoke(null, *args)

    /** Starts the REST and socket servers, once per JVM; later calls do nothing. */
    @JvmStatic
    @Synchronized
    fun start() {
        if (home != null) {
            pass("start")
            return
        }
        if (store != null) return
        store = Store.load(dir)
        RestServer(dir) { store!! }.start()
        SocketServer { store!! }.start()
    }

    /** Puts every user, library, review and the rest back as seed.json has them; tokens end. */
    @JvmStatic
    @Synchronized
    fun reset() {
        if (home != null) pass("reset") else store = Store.load(dir)
    }

    /**
     * For tests only: gives the user with this e-mail a live plan named [plan] (seed.json's plans: "lite" or
     * "Premium") for its number of days, or takes the plan away when [plan] is null. The app itself can't.
     */
    @JvmStatic
    fun setPlan(email: String, plan: String?) {
        if (home != null) {
            pass("setPlan", email, plan)
            return
        }
        val s = store ?: error("StubBackend is not started")
        synchronized(s) {
            val user = s.userByEmail(email) ?: error("No user $email")
            user.plan = plan?.let { name ->
                val kind = s.seed.plans[name] ?: error("No plan $name")
                val start = System.currentTimeMillis()
                Plan(s.nextId(), name, kind.amount, start, start + kind.validDays * 86_400_000L)
            }
        }
    }

    /** The "message" payloads the socket server has received since the start or the last reset, as JSON. */
    @JvmStatic
    fun socketMessages(): List<String> {
        @Suppress("UNCHECKED_CAST")
        if (home != null) return pass("socketMessages") as List<String>
        val s = store ?: return emptyList()
        return synchronized(s) { s.socketMessages.toList() }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("Telvolix backend stand-in: REST and files at http://$HOST:$HTTP_PORT/, socket.io at http://$HOST:$SOCKET_PORT (data from $dir)")
    }
}
