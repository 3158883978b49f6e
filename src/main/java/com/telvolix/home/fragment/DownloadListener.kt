/*
 * Handles the download library's callbacks for a book shown on a BookDetailFragment. On completion
 * it marks the book downloaded, updates the text and icon if the view still exists, shows a toast,
 * calls addBook and logs an analytics event. On error it shows the server message in a dialog.
 */
package com.telvolix.home.fragment

import android.widget.ImageView
import android.widget.TextView
import com.telvolix.R
import com.telvolix.util.BOOK_DOWNLOAD_EVENT
import com.telvolix.util.logTelvolixEvent
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showToast
import com.downloader.Error
import com.downloader.OnDownloadListener

class DownloadListener(
    val fragment: BookDetailFragment
) : OnDownloadListener {
    override fun onDownloadComplete() {
        with(fragment) {
            // The flag is set before addBook, so the object passed on already has downloaded set
            // to true.
            book.downloaded = true
            // The view is gone when the user left the screen before the download finished.
            val downloadText = view?.findViewById<TextView>(R.id.download_text)
            downloadText?.text = getString(R.string.downloaded)
            context?.let { showToast(it, getString(R.string.downloaded)) }
            addBook(book)
            val downloadBtn = view?.findViewById<ImageView>(R.id.download)
            downloadBtn?.setImageResource(R.drawable.ic_add_success)
            // this@DownloadListener is needed because a bare this inside with(fragment) is the
            // fragment.
            activity.logTelvolixEvent(BOOK_DOWNLOAD_EVENT, DownloadAnalyticsParams(this@DownloadListener))
        }
    }

    override fun onError(error: Error?) {
        // Nothing is shown when the fragment has no context.
        fragment.context?.let { showErrorDialog(it, error?.serverErrorMessage) }
    }
}
