/*
 * Reports whether a tapped interest became selected or unselected.
 */
package com.telvolix.auth.callback

interface UserInterestCallback {

    fun interestSelected(selected:Boolean)
}
