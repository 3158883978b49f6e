/*
 * On a read tap, asks for missing user details through a dialog and returns, or opens the book:
 * the downloaded copy when book.downloaded is set, otherwise the reader at the attachment path.
 * The dialog receives UserDetailUpdater and PhoneDobSubmitter, both built around this listener.
 */
package com.telvolix.home.fragment

import android.view.View
import com.telvolix.auth.model.UserData
import com.telvolix.home.model.Book
import com.telvolix.util.showDateNumDialog
import kotlin.jvm.internal.Ref

class ReadClickListener(internal val fragment: BookDetailFragment, internal val hideDialog: Ref.BooleanRef, private val book: Book): View.OnClickListener {
    override fun onClick(view: View?) {
        // Phone number is always required; date of birth only while the dialog isn't suppressed
        if (fragment.user?.phoneNumber.isNullOrEmpty() || (fragment.user?.dob.isNullOrEmpty() && !hideDialog.element)) {
            // An empty UserData is passed when no user is loaded.
            showDateNumDialog(fragment.requireContext(), fragment.user ?: UserData(),
                UserDetailUpdater(this@ReadClickListener), PhoneDobSubmitter(this@ReadClickListener))
            return
        }
        if (book.downloaded) {
            fragment.openDownloadedBook()
        } else {
            fragment.logoutClass.openReader("${book.attachment!!}/", book)
        }
    }
}
