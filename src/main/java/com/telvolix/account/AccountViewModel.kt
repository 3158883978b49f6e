/*
 * Runs account operations in the background and reports each result through LiveData. Each public
 * getter starts a coroutine in viewModelScope and returns its backing MutableLiveData at once, and
 * results arrive later via postValue. Most flows post an interim state first, then either data or
 * an error mapped by processNetworkError. The notification flags live in SharedPref:
 * doGetUserDevice writes them from the server's device entry, and doEditNotifications reads them
 * back to build its request, so a fetch before an edit sends the server's current values.
 */
package com.telvolix.account

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telvolix.account.model.EditNotificationReq
import com.telvolix.account.model.UpdateUserDetailReq
import com.telvolix.account.model.UserDevice
import com.telvolix.auth.model.UserData
import com.telvolix.model.DataUIModel
import com.telvolix.model.GenericUIModel
import com.telvolix.model.ListUIModel
import com.telvolix.repo.AccountRepository
import com.telvolix.util.FcmPrefManager
import com.telvolix.util.dateToTelvolixStyleFormatter
import com.telvolix.util.getDeviceModel
import com.telvolix.util.getDeviceName
import com.telvolix.util.getDeviceOsVersion
import com.telvolix.util.processNetworkError
import com.telvolix.util.SharedPref
import com.telvolix.util.toUserData
import kotlinx.coroutines.launch

class AccountViewModel(
    application: Application,
    private val repo: AccountRepository,
    private val pref: SharedPref
) : AndroidViewModel(application) {

    /**
     * Each stream is created once and reused, so repeated calls to the same getter push into the
     * same LiveData that earlier observers already hold.
     */
    private val userDeviceUI = MutableLiveData<ListUIModel<UserDevice>>()
    private val editNotifUI = MutableLiveData<DataUIModel<UserDevice>>()
    private val userMemberLinkUI = MutableLiveData<GenericUIModel>()
    private val getUserDetailsUI = MutableLiveData<DataUIModel<UserData>>()
    private val logoutUI = MutableLiveData<GenericUIModel>()
    private val updateDetailUI = MutableLiveData<GenericUIModel>()

    /**
     * Every call starts a new request. If several posts happen before the main thread runs,
     * LiveData delivers only the last one.
     */
    fun getUserDevice(): LiveData<ListUIModel<UserDevice>> {
        doGetUserDevice()
        return userDeviceUI
    }

    fun editNotifications(): LiveData<DataUIModel<UserDevice>> {
        doEditNotifications()
        return editNotifUI
    }

    fun getUserMembershipLink(): LiveData<GenericUIModel> {
        doGetUserMembershipLink()
        return userMemberLinkUI
    }

    fun getUserDetails(): LiveData<DataUIModel<UserData>> {
        doGetUserDetails()
        return getUserDetailsUI
    }

    fun logout(): LiveData<GenericUIModel> {
        doLogout()
        return logoutUI
    }

    fun updateUserDetail(req: UpdateUserDetailReq): LiveData<GenericUIModel> {
        doUpdateUserDetail(req)
        return updateDetailUI
    }

    /**
     * The database is cleared before the preferences. If clearDatabase throws, the preferences
     * stay as they were and only the error is posted. No interim state is posted here.
     */
    private fun doLogout() {
        viewModelScope.launch {
            try {
                repo.clearDatabase()
                pref.clear()
                logoutUI.postValue(GenericUIModel(message = "Logged out"))
            } catch (t: Throwable) {
                logoutUI.postValue(
                    GenericUIModel(
                        error = t.processNetworkError(getApplication())
                    )
                )
            }
        }
    }

    private fun doGetUserDevice() {
        viewModelScope.launch {
            // The interim state, built from true, is posted before the request so observers see it
            // before the list or the error.
            userDeviceUI.postValue(ListUIModel(true))
            try {
                val userDevice = repo.getUserDevice()
                // Only the first listed device is compared against this device
                val thisDevice = userDevice.list?.firstOrNull()?.takeIf { it.deviceModel == getDeviceModel() }
                thisDevice?.run {
                    // A flag the server returns as null is stored as false.
                    pref.setAccountUpdate(accountUpdate ?: false)
                    pref.setNewRecommendation(newRecommendation ?: false)
                    pref.setAnnouncement(announcement ?: false)
                    pref.setAppUpdate(appUpdate ?: false)
                    pref.setDownloadCompletion(downloadCompletion ?: false)
                }
                // The full list is posted, not just the matched entry.
                userDeviceUI.postValue(ListUIModel(list = userDevice.list))
            } catch (t: Throwable) {
                userDeviceUI.postValue(ListUIModel(
                    error = t.processNetworkError(
                        getApplication()
                    )
                ))
            }
        }
    }

    private fun doEditNotifications(){
        viewModelScope.launch {
            editNotifUI.postValue(DataUIModel(true))
            try {
                // Combines the FCM token and device identity with the five flags read from
                // SharedPref, so whatever doGetUserDevice or the UI last stored is what gets sent.
                val editNotifModel =
                    repo.editNotifications(
                        EditNotificationReq(
                            deviceToken = FcmPrefManager(getApplication()).getFcmToken(),
                            deviceName = getDeviceName(),
                            deviceModel = getDeviceModel(),
                            osVersion = getDeviceOsVersion(),
                            accountUpdate = pref.accountUpdate(),
                            newRecommendation = pref.newRecommendation(),
                            announcement = pref.announcement(),
                            appUpdate = pref.appUpdate(),
                            downloadCompletion = pref.downloadCompletion()
                        )
                    )
                editNotifUI.postValue(DataUIModel(data = editNotifModel.data))
            } catch (t: Throwable) {
                editNotifUI.postValue(
                    DataUIModel(error = t.processNetworkError(getApplication()))
                )
            }
        }
    }

    private fun doGetUserMembershipLink() {
        viewModelScope.launch {
            userMemberLinkUI.postValue(GenericUIModel(true))
            try {
                val response = repo.getUserMembershipLink()
                userMemberLinkUI.postValue(GenericUIModel(message = response.message))
            } catch (t: Throwable) {
                userMemberLinkUI.postValue(
                    GenericUIModel(
                        error = t.processNetworkError(getApplication())
                    )
                )
            }
        }
    }

    private fun doGetUserDetails() {
        viewModelScope.launch {
            // Unlike the device and notification flows, this one posts no interim state before the
            // result.
            try {
                val user = repo.getUser()
                getUserDetailsUI.postValue(DataUIModel(data = user))
            } catch (t: Throwable) {
                getUserDetailsUI.postValue(
                    DataUIModel(
                        error = t.processNetworkError(getApplication())
                    )
                )
            }
        }
    }

    private fun doUpdateUserDetail(req: UpdateUserDetailReq) {
        viewModelScope.launch {
            try {
                val userDetails = repo.updateUserDetail(req)
                // The date of birth is reformatted in place before it is saved. A missing dob is
                // passed to the formatter as an empty string.
                userDetails.data?.dob = dateToTelvolixStyleFormatter(userDetails.data?.dob ?: "")
                // The stored user is read to supply the phone number when the update is not to the
                // phone field.
                val userDB = repo.getUser()
                // For req.name "phone", the new number comes from req.value. Otherwise the stored
                // number is kept, or "" if it is null. A null data or value throws here, and the
                // catch below posts it as an error.
                if (req.name == "phone") repo.saveUser(userDetails.data?.toUserData(req.value!!)!!)
                else repo.saveUser(userDetails.data?.toUserData(userDB.phoneNumber?:"")!!)
                pref.saveUserName(userDetails.data.name)
                // The message is the field name plus " update", so req.name "phone" yields "phone
                // update".
                updateDetailUI.postValue(
                    GenericUIModel(message = req.name + " update")
                )
            } catch (t: Throwable) {
                updateDetailUI.postValue(
                    GenericUIModel(error = t.processNetworkError(getApplication()))
                )
            }
        }
    }
}
