/*
 * Shows a modal two-button prompt with a caller-given title and message. The proceed button runs
 * the supplied action, and the not-now button only closes the dialog.
 */
package com.telvolix.util

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.telvolix.R

class BillUserDialog(private val context: Context) {

    fun showDialog(title: String, message: String, positiveTask: () -> Unit) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)

        builder.setPositiveButton(context.getString(R.string.proceed)) { dialogInterface, i ->
            positiveTask()
        }

        // With no action here, declining simply closes the dialog.
        builder.setNegativeButton(context.getString(R.string.not_now)) { dialogInterface, i ->
        }

        val alertDialog: AlertDialog = builder.create()
        // Back presses and outside taps cannot close it, so the user has to choose proceed or not
        // now.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

}
