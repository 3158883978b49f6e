/*
 * Links a WebView to the reader fragment. Page script calls setResult to pass a string to
 * showResult, and loadUrl runs navigation on the UI thread.
 */
package com.telvolix.reader

import android.webkit.WebView

class JavascriptInterface(private val readerFragment: ReaderFragment, private val webView: WebView) {

    val os = "android"

    fun loadUrl(url: String) {
        readerFragment.activity?.runOnUiThread {
            webView.loadUrl(url)
        }
    }

    @android.webkit.JavascriptInterface
    fun setResult(value: String) {
        readerFragment.showResult(value)
    }
}
