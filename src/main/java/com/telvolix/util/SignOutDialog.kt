/*
 * Asks for confirmation before signing out. The caller passes the sign-out work as a callback,
 * which only the positive button runs.
 */
package com.telvolix.util

import android.app.AlertDialog
import android.content.Context
import com.telvolix.R

class SignOutDialog(private val context: Context) {

    /**
     * positiveTask runs only on Sign out. Cancel closes the dialog with no action.
     */
    fun showDialog(positiveTask: (() -> Unit)) {
        val alertDialog = AlertDialog.Builder(context).apply {
            setTitle(context.getString(R.string.sign_out))
            setMessage(context.getString(R.string.sign_out_message))
            setPositiveButton(context.getString(R.string.sign_out)) { _, _ -> positiveTask() }
            setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }
        }.create()

        alertDialog.run {
            // Back presses and outside taps can't dismiss the dialog, so the user has to pick one
            // of the two buttons.
            setCancelable(false)
            show()
        }
    }
}
