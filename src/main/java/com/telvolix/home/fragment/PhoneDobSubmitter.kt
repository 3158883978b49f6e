package com.telvolix.home.fragment

class PhoneDobSubmitter(
    private val listener: ProfileDialogListener
) : (String, String) -> Unit {
    override fun invoke(number: String, dob: String) {
        // The dialog is hidden only when both fields are given; user data is reloaded either way.
        if (number.isNotEmpty() && dob.isNotEmpty()) {
            listener.hideDialog = true
        }
        listener.fragment.getUserData()
    }
}
