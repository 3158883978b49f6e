// Stand-in for the PRDownloader library, which no registry here serves: the members the app calls,
// written from its callers. It downloads for real over HTTP on a background thread into
// dirPath/fileName and calls the app's listeners on the main thread.
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * One config, a two-thread pool and a main-thread Handler are shared by every request: a
 * DownloadRequest made through download() reads the timeouts from that config only when it runs,
 * and each start takes its id from one counter. Unlike PRDownloader, initialize keeps only the
 * config and ignores the context.
 */
object PRDownloader {
    internal var config: PRDownloaderConfig = PRDownloaderConfig.newBuilder().build()
    internal val executor = Executors.newFixedThreadPool(2)
    internal val mainHandler = Handler(Looper.getMainLooper())
    private val ids = AtomicInteger()

    @JvmStatic
    fun initialize(context: Context, config: PRDownloaderConfig) {
        this.config = config
    }

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)

    internal fun nextId() = ids.incrementAndGet()
}

class PRDownloaderConfig private constructor(
    val readTimeout: Int,
    val connectTimeout: Int,
    val isDatabaseEnabled: Boolean
) {
    class Builder {
        private var readTimeout = 20_000
        private var connectTimeout = 20_000
        private var databaseEnabled = false
        fun setReadTimeout(millis: Int) = apply { readTimeout = millis }
        fun setConnectTimeout(millis: Int) = apply { connectTimeout = millis }
        /**
         * Nothing here reads isDatabaseEnabled, so unlike PRDownloader it does not let a download
         * resume.
         */
        fun setDatabaseEnabled(enabled: Boolean) = apply { databaseEnabled = enabled }
        fun build() = PRDownloaderConfig(readTimeout, connectTimeout, databaseEnabled)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class Progress(val currentBytes: Long, val totalBytes: Long)

class Error(val serverErrorMessage: String?, val isConnectionError: Boolean, val isServerError: Boolean)

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

fun interface OnPauseListener {
    fun onPause()
}

fun interface OnStartOrResumeListener {
    fun onStartOrResume()
}

fun interface OnCancelListener {
    fun onCancel()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

class DownloadRequest(val url: String, val dirPath: String, val fileName: String) {
    private var onStartOrResume: OnStartOrResumeListener? = null
    /**
     * The pause and cancel listeners are stored but never called here, while PRDownloader calls
     * them when a download is paused or cancelled.
     */
    private var onPause: OnPauseListener? = null
    private var onCancel: OnCancelListener? = null
    private var onProgress: OnProgressListener? = null

    fun setOnStartOrResumeListener(listener: OnStartOrResumeListener) = apply { onStartOrResume = listener }
    fun setOnPauseListener(listener: OnPauseListener) = apply { onPause = listener }
    fun setOnCancelListener(listener: OnCancelListener) = apply { onCancel = listener }
    fun setOnProgressListener(listener: OnProgressListener) = apply { onProgress = listener }

    /** Starts the download and returns its id; the listener hears the end on the main thread. */
    fun start(listener: OnDownloadListener): Int {
        val id = PRDownloader.nextId()
        val main = PRDownloader.mainHandler
        onStartOrResume?.let { main.post { it.onStartOrResume() } }
        PRDownloader.executor.execute {
            val error = try {
                download()
                null
            } catch (e: HttpError) {
                Error(e.message, isConnectionError = false, isServerError = true)
            } catch (e: Exception) {
                Error(e.message, isConnectionError = true, isServerError = false)
            }
            main.post { if (error == null) listener.onDownloadComplete() else listener.onError(error) }
        }
        return id
    }

    private class HttpError(message: String) : Exception(message)

    private fun download() {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = PRDownloader.config.connectTimeout
        connection.readTimeout = PRDownloader.config.readTimeout
        try {
            if (connection.responseCode !in 200..299) {
                throw HttpError(connection.errorStream?.bufferedReader()?.readText() ?: connection.responseMessage)
            }
            val total = connection.contentLengthLong
            val file = File(dirPath, fileName)
            val temp = File(dirPath, "$fileName.temp")
            File(dirPath).mkdirs()
            connection.inputStream.use { input ->
                temp.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        val progress = Progress(done, total)
                        onProgress?.let { PRDownloader.mainHandler.post { it.onProgress(progress) } }
                    }
                }
            }
            if (!temp.renameTo(file)) throw IllegalStateException("Could not write $file")
        } finally {
            connection.disconnect()
        }
    }
}
