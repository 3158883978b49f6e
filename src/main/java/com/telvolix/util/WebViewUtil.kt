package com.telvolix.util

import android.webkit.WebView

/**
 * Runs a line of script in the page the WebView has loaded, e.g. `Next()`.
 */
fun WebView.runScript(script: String) {
    evaluateJavascript(script, null)
}
