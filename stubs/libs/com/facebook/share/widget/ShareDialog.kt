// Stand-in for the Facebook SDK's ShareDialog, which needs Facebook's app or servers: written from the
// app's callers, it records the link it was asked to share (and its title and description) in Logcat,
// tag ShareDialog. Nothing is posted.
package com.facebook.share.widget

import android.app.Activity
import android.util.Log
import com.facebook.share.model.ShareLinkContent

class ShareDialog(private val activity: Activity) {

    fun show(content: ShareLinkContent) {
        Log.i("ShareDialog", "${activity.localClassName} shares ${content.contentUrl} " +
            "\"${content.contentTitle}\" \"${content.contentDescription}\"")
    }
}
