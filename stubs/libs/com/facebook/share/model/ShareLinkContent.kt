// Stand-in for the Facebook SDK's ShareLinkContent (see com/facebook/share/widget/ShareDialog.kt), written
// from the app's callers: the link to share, with its title and description.
package com.facebook.share.model

import android.net.Uri

class ShareLinkContent private constructor(
    val contentUrl: Uri?,
    val contentTitle: String?,
    val contentDescription: String?
) {
    class Builder {
        private var contentUrl: Uri? = null
        private var contentTitle: String? = null
        private var contentDescription: String? = null

        fun setContentUrl(contentUrl: Uri?) = apply { this.contentUrl = contentUrl }

        fun setContentTitle(contentTitle: String?) = apply { this.contentTitle = contentTitle }

        fun setContentDescription(contentDescription: String?) = apply { this.contentDescription = contentDescription }

        fun build() = ShareLinkContent(contentUrl, contentTitle, contentDescription)
    }
}
