package com.telvolix.home.callback

/**
 * The home and section screens' name for the same card callback.
 */
typealias HomeBookCallback = BookCallback
