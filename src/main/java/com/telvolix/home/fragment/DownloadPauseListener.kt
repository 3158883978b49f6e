/*
 * A pause listener with an empty body, so a paused download triggers nothing here.
 */
package com.telvolix.home.fragment

import com.downloader.OnPauseListener

object DownloadPauseListener: OnPauseListener {
    override fun onPause() {

    }
}
