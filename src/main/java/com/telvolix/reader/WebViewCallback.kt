/*
 * Gives a web view a single callback that returns its string result.
 */
package com.telvolix.reader

interface WebViewCallback {
    fun handleWebResult(value: String)
}
