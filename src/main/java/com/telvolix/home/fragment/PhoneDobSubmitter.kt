/*
 * Takes a phone number and date of birth, sets hideDialog.element to true only when both are
 * non-empty, then calls getUserData either way.
 */
package com.telvolix.home.fragment

class PhoneDobSubmitter(
    private val listener: ReadClickListener
) : (String, String) -> Unit {
    override fun invoke(number: String, dob: String) {
        if (number.isNotEmpty() && dob.isNotEmpty()) {
            listener.hideDialog.element = true
        }
        listener.fragment.getUserData()
    }
}
