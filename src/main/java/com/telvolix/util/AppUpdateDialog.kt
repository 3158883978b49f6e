/*
 * Shows a modal update prompt. The positive button runs a caller-supplied action, and the negative
 * button, whose label the caller sets, only closes the dialog.
 */
package com.telvolix.util

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.telvolix.R

class AppUpdateDialog(private val context: Context) {

    fun showDialog(message: String, negativeButtonText: String, positiveTask: () -> Unit) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.update))
        builder.setMessage(message)

        // Only a press on this button runs positiveTask.
        builder.setPositiveButton(context.getString(R.string.update_now)) { dialogInterface, i ->
            positiveTask()
        }

        // The empty listener means this button just closes the dialog without a callback.
        builder.setNegativeButton(negativeButtonText) { dialogInterface, i ->
        }

        val alertDialog: AlertDialog = builder.create()
        // The back key and outside taps cannot close it, so the user must pick one of the two
        // buttons.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

}
