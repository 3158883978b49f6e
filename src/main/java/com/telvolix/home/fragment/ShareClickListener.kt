/*
 * On click, shares a message naming the book with its link, then logs a sharing event whose bundle
 * is filled by ShareAnalyticsParams.
 */
package com.telvolix.home.fragment

import android.view.View
import com.telvolix.home.model.Book
import com.telvolix.util.BOOK_SHARING_EVENT
import com.telvolix.util.genericShareReferral
import com.telvolix.util.logTelvolixEvent

class ShareClickListener(val fragment: BookDetailFragment, val book: Book) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Every "?" is removed from shareUrl, so a path ending "/b?x=1" becomes "/bx=1"; a null
        // shareUrl prints as "null" in the template.
        genericShareReferral(
            fragment.context,
            "Read ${book.name} on Telvolix.\n${book.shareUrl?.replace("?", "")}"
        )
        fragment.activity.logTelvolixEvent(BOOK_SHARING_EVENT, ShareAnalyticsParams(this))
    }
}
