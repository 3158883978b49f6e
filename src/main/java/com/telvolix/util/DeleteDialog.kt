/*
 * Shows a confirmation dialog for removing an item from the library. Only the delete button runs
 * the caller's callback, and cancel simply closes the dialog.
 */
package com.telvolix.util

import android.app.AlertDialog
import android.content.Context
import com.telvolix.R

class DeleteDialog(private val context: Context) {

    fun showDialog(positiveTask: (() -> Unit)) {
        val alertDialog = AlertDialog.Builder(context).apply {
            setTitle(context.getString(R.string.confirm))
            setMessage(context.getString(R.string.remove_from_library_message))
            setPositiveButton(context.getString(R.string.delete)) { _, _ -> positiveTask() }
            setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }
        }.create()

        alertDialog.run {
            // With cancelable off, the back key and outside taps cannot dismiss the dialog, so the
            // user must choose a button.
            setCancelable(false)
            show()
        }
    }
}
