/*
 * Passes a name and value pair to the fragment's updateUserDetail, wrapped in an
 * UpdateUserDetailReq.
 */
package com.telvolix.home.fragment

import com.telvolix.account.model.UpdateUserDetailReq

class UserDetailUpdater(
    private val listener: ReadClickListener
) : (String, String) -> Unit {
    override fun invoke(name: String, value: String) {
        listener.fragment.updateUserDetail(UpdateUserDetailReq(name, value))
    }
}
