/*
 * Builds and shows the app's custom dialogs. Each function inflates a layout and wraps it in an
 * AlertDialog with a transparent window background. It then wires button or radio clicks to
 * dismiss the dialog and run a caller callback, and finally shows it. showDateNumDialog collects a
 * phone number and date of birth using the file-level state. It sets maxDate and dateSetListener
 * before its date field can open initAndSetDatePicker. That listener stores the picked date in
 * pickedDate and has formatAndSetDate write it into the date text, which the save button reads
 * later.
 */
package com.telvolix.util

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telvolix.R
import com.telvolix.auth.model.UserData
import com.hbb20.CountryCodePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * These three are file-level and shared by every showDateNumDialog call. pickedDate keeps the last
 * picked date, so the picker reopens on it even for a different user.
 */
private var dateSetListener: DatePickerDialog.OnDateSetListener? = null
private var pickedDate: Calendar? = null
private var maxDate: Calendar? = null

/**
 * Shows errorMessage with a single dismiss button. Because the dialog is cancelable, back or an
 * outside tap closes it the same way.
 */
fun showErrorDialog(context: Context, errorMessage: String?) {
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_error, null)
    val dismissButton = view.findViewById<Button>(R.id.dismiss_button)
    val errorTextView = view.findViewById<TextView>(R.id.error_text)

    val dialogBuilder = AlertDialog.Builder(context).setView(view)
    val alertDialog = dialogBuilder.create()
    alertDialog.setCancelable(true)

    // A transparent window background means only the inflated layout's own background is drawn,
    // not the default dialog frame behind it.
    alertDialog.window?.setBackgroundDrawable(
        ColorDrawable(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
    )

    errorTextView.text = errorMessage

    dismissButton.setOnClickListener {
        alertDialog.dismiss()
    }

    alertDialog.show()
}

/**
 * Same pattern as showErrorDialog, with the email shown in the success layout and the OK button
 * only dismissing.
 */
fun showSuccessDialog(context: Context, email: String?) {
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_success, null)
    val okButton = view.findViewById<Button>(R.id.ok_button)
    val emailTextView = view.findViewById<TextView>(R.id.email_text)

    val dialogBuilder = AlertDialog.Builder(context).setView(view)
    val alertDialog = dialogBuilder.create()
    alertDialog.setCancelable(true)

    alertDialog.window?.setBackgroundDrawable(
        ColorDrawable(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
    )

    emailTextView.text = email

    okButton.setOnClickListener {
        alertDialog.dismiss()
    }

    alertDialog.show()
}

/**
 * onNoticeState picks between two button sets. For example, true shows the update-now and later
 * buttons, so the user may skip. False hides both and shows only the middle button, and since the
 * dialog is not cancelable, positiveTask is then the only way out.
 */
fun Context?.showAppUpdateDialog(
    message: String?,
    onNoticeState: Boolean = true,
    positiveTask: () -> Unit
) {
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_app_update, null)
    val updateNowButton = view.findViewById<Button>(R.id.update_now_btn)
    val updateNowButtonForUpdate = view.findViewById<Button>(R.id.update_now_middle_btn)
    val laterButton = view.findViewById<Button>(R.id.later_btn)
    val updateNoticeText = view.findViewById<TextView>(R.id.update_notice_text)

    val dialogBuilder = AlertDialog.Builder(this).setView(view)
    val alertDialog = dialogBuilder.create()
    // With this off, back presses and outside taps do nothing; only the buttons close the dialog.
    alertDialog.setCancelable(false)

    alertDialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this!!, android.R.color.transparent)))

    if (onNoticeState) {
        updateNowButtonForUpdate.visibility = View.GONE
        updateNowButton.visibility = View.VISIBLE
        laterButton.visibility = View.VISIBLE
    } else {
        updateNowButtonForUpdate.visibility = View.VISIBLE
        updateNowButton.visibility = View.GONE
        laterButton.visibility = View.GONE
    }

    laterButton.setOnClickListener { alertDialog.dismiss() }
    updateNoticeText.text = message

    // Dismissing before invoking means positiveTask runs with the dialog already closed. Both
    // update buttons behave identically.
    updateNowButton.setOnClickListener {
        alertDialog.dismiss()
        positiveTask.invoke()
    }

    updateNowButtonForUpdate.setOnClickListener {
        alertDialog.dismiss()
        positiveTask.invoke()
    }

    alertDialog.show()
}

/**
 * The title goes into the love_telvolix_text view, and the message view is always hidden. Cancel
 * only dismisses, while OK dismisses and then runs positiveTask. Not cancelable, so one of the two
 * buttons must be pressed.
 */
fun Context?.showAppInfoDialog(title: String?, positiveTask: () -> Unit) {
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_app_info, null)
    val okButton = view.findViewById<Button>(R.id.ok_btn)
    val cancelButton = view.findViewById<Button>(R.id.cancel_btn)
    val loveTelvolixText = view.findViewById<TextView>(R.id.love_telvolix_text)
    val message = view.findViewById<TextView>(R.id.update_notice_text)

    val dialogBuilder = AlertDialog.Builder(this).setView(view)
    val alertDialog = dialogBuilder.create()
    alertDialog.setCancelable(false)

    alertDialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this!!, android.R.color.transparent)))

    cancelButton.setOnClickListener { alertDialog.dismiss() }

    loveTelvolixText.text = title
    message.visibility = View.GONE

    okButton.setOnClickListener {
        alertDialog.dismiss()
        positiveTask.invoke()
    }

    alertDialog.show()
}

/**
 * Only the delete button is wired. Any other dismissal, by back or outside tap, closes without
 * running deleteTask.
 */
fun showDeleteDialog(context: Context, deleteTask: () -> Unit) {
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null)
    val deleteButton = view.findViewById<Button>(R.id.delete_button)

    val dialogBuilder = AlertDialog.Builder(context).setView(view)
    val alertDialog = dialogBuilder.create()
    alertDialog.setCancelable(true)

    alertDialog.window?.setBackgroundDrawable(
        ColorDrawable(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
    )

    deleteButton.setOnClickListener {
        alertDialog.dismiss()
        deleteTask.invoke()
    }

    alertDialog.show()
}

/**
 * No just dismisses. Yes runs task before dismissing, the reverse of the update and delete
 * dialogs, so the dialog is still showing while task runs.
 */
fun Context?.showQuestionDialog(question: String, task: () -> Unit) {
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_yes_no_question, null)
    val noButton = view.findViewById<Button>(R.id.no_btn)
    val yesButton = view.findViewById<Button>(R.id.yes_btn)
    val questionText = view.findViewById<TextView>(R.id.question_text)

    val dialogBuilder = AlertDialog.Builder(this).setView(view)
    val alertDialog = dialogBuilder.create()
    alertDialog.setCancelable(true)

    alertDialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this!!, android.R.color.transparent)))

    questionText.text = question

    noButton.setOnClickListener { alertDialog.dismiss() }

    yesButton.setOnClickListener {
        task.invoke()
        alertDialog.dismiss()
    }

    alertDialog.show()
}

/**
 * The OK button runs task first and then dismisses. Back or an outside tap closes the dialog
 * without running task.
 */
fun Context?.showSuccessfulCheckedDialog(statement: String, task: () -> Unit) {
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_checked_successful, null)
    val okButton = view.findViewById<Button>(R.id.ok_btn)
    val successText = view.findViewById<TextView>(R.id.success_text)

    val dialogBuilder = AlertDialog.Builder(this).setView(view)
    val alertDialog = dialogBuilder.create()
    alertDialog.setCancelable(true)

    alertDialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this!!, android.R.color.transparent)))

    successText.text = statement

    okButton.setOnClickListener {
        task.invoke()
        alertDialog.dismiss()
    }

    alertDialog.show()
}

/**
 * Each radio button passes its visible label text to task, not an id, then closes the dialog.
 * Tapping the already-checked option still fires, because a RadioButton stays checked when clicked
 * again.
 */
fun Context?.showMostHelpfulSortDialog(task: (String) -> Unit) {
    val view = LayoutInflater.from(this).inflate(
        R.layout.dialog_most_helpful_sort_by,
        null
    )
    val mostHelpful = view.findViewById<RadioButton>(R.id.most_helpful)
    val mostRecent = view.findViewById<RadioButton>(R.id.most_recent)
    val earliest = view.findViewById<RadioButton>(R.id.earliest)
    val leastHelpful = view.findViewById<RadioButton>(R.id.least_helpful)

    val dialogBuilder = AlertDialog.Builder(this).setView(view)
    val alertDialog = dialogBuilder.create()
    alertDialog.setCancelable(true)

    alertDialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this!!, android.R.color.transparent)))

    mostHelpful.setOnClickListener {
        // A click on a RadioButton checks it, so this guard only lets the callback run for a
        // checked state.
        if (mostHelpful.isChecked) {
            task.invoke(mostHelpful.text.toString())
            alertDialog.dismiss()
        }
    }

    mostRecent.setOnClickListener {
        if (mostRecent.isChecked) {
            task.invoke(mostRecent.text.toString())
            alertDialog.dismiss()
        }
    }

    earliest.setOnClickListener {
        if (earliest.isChecked) {
            task.invoke(earliest.text.toString())

            alertDialog.dismiss()
        }
    }

    leastHelpful.setOnClickListener {
        if (leastHelpful.isChecked) {
            task.invoke(leastHelpful.text.toString())

            alertDialog.dismiss()
        }
    }

    alertDialog.show()
}

/**
 * Same pattern as the sort dialog with six options. task receives the tapped option's label, e.g.
 * the text of the five-star button.
 */
fun Context?.showAllStarFilterDialog(task: (String) -> Unit) {
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_all_star_filter, null)
    val allStars = view.findViewById<RadioButton>(R.id.all_stars)
    val fiveStars = view.findViewById<RadioButton>(R.id.five_stars)
    val fourStars = view.findViewById<RadioButton>(R.id.four_stars)
    val threeStars = view.findViewById<RadioButton>(R.id.three_stars)
    val twoStars = view.findViewById<RadioButton>(R.id.two_stars)
    val oneStar = view.findViewById<RadioButton>(R.id.one_star)

    val dialogBuilder = AlertDialog.Builder(this).setView(view)
    val alertDialog = dialogBuilder.create()
    alertDialog.setCancelable(true)

    alertDialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this!!, android.R.color.transparent)))

    allStars.setOnClickListener {
        if (allStars.isChecked) {
            task.invoke(allStars.text.toString())
            alertDialog.dismiss()
        }
    }

    fiveStars.setOnClickListener {
        if (fiveStars.isChecked) {
            task.invoke(fiveStars.text.toString())
            alertDialog.dismiss()
        }
    }

    fourStars.setOnClickListener {
        if (fourStars.isChecked) {
            task.invoke(fourStars.text.toString())

            alertDialog.dismiss()
        }
    }

    threeStars.setOnClickListener {
        if (threeStars.isChecked) {
            task.invoke(threeStars.text.toString())

            alertDialog.dismiss()
        }
    }

    twoStars.setOnClickListener {
        if (twoStars.isChecked) {
            task.invoke(twoStars.text.toString())

            alertDialog.dismiss()
        }
    }

    oneStar.setOnClickListener {
        if (oneStar.isChecked) {
            task.invoke(oneStar.text.toString())

            alertDialog.dismiss()
        }
    }

    alertDialog.show()
}

/**
 * maxDate is recomputed on each call as today minus five years. For example, if today is 10 March
 * of year Y, the latest date the picker allows is 10 March of Y-5.
 */
fun showDateNumDialog(context: Context, user: UserData, updateInfoTask: (String, String) -> Unit, finishTask: (String, String) -> Unit) {
    maxDate = Calendar.getInstance()
    maxDate?.add(Calendar.YEAR, -5)

    val view = LayoutInflater.from(context).inflate(R.layout.dialog_date, null)
    val saveButton = view.findViewById<Button>(R.id.save_button)
    val picker = view.findViewById<CountryCodePicker>(R.id.country_code_picker)
    val phoneNumber = view.findViewById<EditText>(R.id.phone_number)
    val dob = view.findViewById<TextView>(R.id.dob)

    // This replaces the shared listener from any earlier call, so picks write into this dialog's
    // dob view. It must run before the dob click can open the picker.
    setPickerListener(dob, updateInfoTask)

    val dialogBuilder = AlertDialog.Builder(context).setView(view)
    val alertDialog = dialogBuilder.create()
    alertDialog.setCancelable(true)

    alertDialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)))

    // A missing dob or the literal "Invalid date" falls back to the placeholder. The save check
    // below compares against the same "Date of Birth" string, so the two must stay identical.
    if (!user.dob.isNullOrEmpty() && user.dob != "Invalid date") {
        dob.text = user.dob
    } else {
        dob.text = "Date of Birth"
    }

    // Preselects the country whose dialing code is 234; the user can still change it in the
    // picker.
    picker.setCountryForPhoneCode(234)
    var isPhoneNumberValid = false
    // Registering the EditText lets the picker judge its digits against the selected country and
    // report changes to the listener below.
    picker.registerCarrierNumberEditText(phoneNumber)

    // track whether the entered number is valid
    picker.setPhoneNumberValidityChangeListener {
        isPhoneNumberValid = it
    }

    // Opens the date picker on the date last picked or, if none, on maxDate.
    dob.setOnClickListener { initAndSetDatePicker(context) }

    // Checks run in order: empty number, then invalid number (both show the same toast), then the
    // date. Nothing is sent and the dialog stays open until all three pass.
    saveButton.setOnClickListener {
        if (phoneNumber.text.toString().isEmpty()) {
            showToast(context, "Please enter valid phone number")
        }else if (!isPhoneNumberValid) {
            showToast(context, "Please enter valid phone number")
        } else {

            // At this point dob holds the user's stored value, the placeholder, or a picked
            // yyyy-MM-dd date; only the placeholder or empty text is rejected.
            if (dob.text.toString().isNotEmpty() && dob.text.toString() != "Date of Birth") {
                updateInfoTask.invoke("dob", dob.text.toString())
                // The phone value is the selected country code followed directly by the typed
                // digits, with no separator. For example, code 234 and digits 8012345678 give
                // 2348012345678.
                updateInfoTask.invoke("phone", picker.selectedCountryCode + phoneNumber.text.toString())

                // finishTask gets the same combined number and date after both updateInfoTask
                // calls have run.
                finishTask.invoke(picker.selectedCountryCode + phoneNumber.text.toString(), dob.text.toString())
                showToast(context, "Your details have been updated")
                alertDialog.dismiss()
            }else {
                showToast(context, "Please enter a valid date")
            }
        }

    }

    alertDialog.show()
}

/**
 * Relies on showDateNumDialog having set maxDate first; otherwise calendar and the !! below would
 * be null and throw.
 */
private fun initAndSetDatePicker(context: Context) {
    val calendar = pickedDate ?: maxDate
    val datePicker = DatePickerDialog(
        context,
        dateSetListener, calendar!![Calendar.YEAR], calendar[Calendar.MONTH],
        calendar[Calendar.DAY_OF_MONTH]
    )

    // Caps selection at maxDate, so no date in the last five years can be chosen.
    datePicker.datePicker.maxDate = maxDate?.timeInMillis!!

    datePicker.show()
}

private fun setPickerListener(dob: TextView, updateInfoTask: (String, String) -> Unit) {
    // pickedDate is created on the first pick and reused afterwards. Only year, month and day are
    // overwritten, so time of day keeps whatever it was at creation.
    dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
        if (pickedDate == null) {
            pickedDate = Calendar.getInstance()
        }

        pickedDate!![Calendar.YEAR] = year
        pickedDate!![Calendar.MONTH] = month
        pickedDate!![Calendar.DAY_OF_MONTH] = day

        formatAndSetDate(dob, updateInfoTask)
    }
}

/**
 * Locale.US keeps the digits and separators fixed regardless of device locale. Calendar months are
 * zero-based like the picker's, so year 2001, month 0, day 9 formats as 2001-01-09.
 */
private fun formatAndSetDate(dob: TextView, updateInfoTask: (String, String) -> Unit) {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val formattedDate = dateFormat.format(pickedDate!!.time)

    // The date is only displayed here; it reaches updateInfoTask when save is pressed.
    dob.text = formattedDate
}
