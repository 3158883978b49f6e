/*
 * Runs sign-in, registration, password reset, interest loading and saving, and device registration
 * against UserRepository on viewModelScope, each reporting through its own LiveData. Each public
 * method starts a coroutine and at once returns that operation's LiveData, which receives a
 * loading model and then either data or an error built by processNetworkError. Login and register
 * also write the token and profile fields to SharedPref, store the user through the repository and
 * then start doEditDevice, which registers the device for notifications and saves the returned
 * user id. The LiveData objects live as long as the view model, so repeated calls post into a
 * stream observers may already hold.
 */
package com.telvolix.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telvolix.account.model.EditNotificationReq
import com.telvolix.auth.model.ForgetPassReq
import com.telvolix.auth.model.LoginReq
import com.telvolix.auth.model.LoginResp
import com.telvolix.auth.model.RegReq
import com.telvolix.auth.model.RegResp
import com.telvolix.auth.model.SaveUserInterestReq
import com.telvolix.auth.model.UserInterestResp
import com.telvolix.model.DataUIModel
import com.telvolix.model.GenericUIModel
import com.telvolix.model.ListUIModel
import com.telvolix.repo.UserRepository
import com.telvolix.util.FcmPrefManager
import com.telvolix.util.SharedPref
import com.telvolix.util.dateToTelvolixStyleFormatter
import com.telvolix.util.getDeviceModel
import com.telvolix.util.getDeviceName
import com.telvolix.util.getDeviceOsVersion
import com.telvolix.util.processNetworkError
import com.telvolix.util.toUserData
import kotlinx.coroutines.launch

class AuthViewModel(
    application: Application,
    private val repo: UserRepository,
    private val pref: SharedPref
) : AndroidViewModel(application) {
    /**
     * One stream per operation, created once, so calling login again reuses it and observers see
     * the newest state rather than a fresh stream.
     */
    private val loginUI = MutableLiveData<DataUIModel<LoginResp>>()

    private val registerUI = MutableLiveData<DataUIModel<RegResp>>()

    private val forgetPassUI = MutableLiveData<DataUIModel<String>>()

    private val saveUserInterestUI = MutableLiveData<GenericUIModel>()

    private val getInterestsUI = MutableLiveData<ListUIModel<UserInterestResp>>()

    private val editDeviceUI = MutableLiveData<GenericUIModel>()

    /**
     * Returns before the request finishes. Because postValue hands values to the main thread, a
     * loading value followed quickly by a result may reach the observer only as the result.
     */
    fun login(req: LoginReq): LiveData<DataUIModel<LoginResp>> {
        doLogin(req)
        return loginUI
    }

    fun register(req: RegReq): LiveData<DataUIModel<RegResp>> {
        doRegister(req)
        return registerUI
    }

    fun forgetPassword(req: ForgetPassReq): LiveData<DataUIModel<String>> {
        doForgetPass(req)
        return forgetPassUI
    }

    fun saveUserInterest(req: SaveUserInterestReq): LiveData<GenericUIModel> {
        doSaveUserInterest(req)
        return saveUserInterestUI
    }

    fun getInterests(): LiveData<ListUIModel<UserInterestResp>> {
        doGetInterests()
        return getInterestsUI
    }

    private fun doLogin(req: LoginReq) {
        viewModelScope.launch {
            loginUI.postValue(DataUIModel(isLoading = true))
            try {
                val resp = repo.login(req)

                //save token to shared pref
                pref.saveAccessToken(resp.data?.token)

                pref.saveUserName(resp.data?.name)
                pref.saveReferralLink(resp.data?.referralUrl)
                pref.saveUserEmail(resp.data?.email)

                //convert to telvolix required date format
                resp.data?.dob = dateToTelvolixStyleFormatter(resp.data?.dob ?: "")
                // If data is null, the non-null assertion throws NullPointerException. The catch
                // below turns it into an error model, so the observer sees a failure even though
                // the server call succeeded.
                repo.saveUser(resp.data?.toUserData()!!)
                // doEditDevice launches its own coroutine, so the login result is posted without
                // waiting for device registration, and its failures never reach loginUI.
                doEditDevice()
                // Posts the same response object whose dob was reformatted above, so observers see
                // the converted date.
                loginUI.postValue(DataUIModel(data = resp.data))
            } catch (e: Throwable) {
                loginUI.postValue(DataUIModel(error = processNetworkError(e, getApplication())))
            }
        }
    }

    private fun doRegister(req: RegReq) {
        viewModelScope.launch {
            registerUI.postValue(DataUIModel(isLoading = true))
            try {
                val resp = repo.register(req)

                //save token to shared pref
                pref.saveAccessToken(resp.data?.token)

                pref.saveReferralLink(resp.data?.referralUrl)

                //convert to telvolix required date format
                resp.data?.dob = dateToTelvolixStyleFormatter(resp.data?.dob ?: "")

                // Unlike login, name and email are saved to preferences only after the user is
                // stored, so a null data stops before they are written.
                repo.saveUser(resp.data?.toUserData("")!!)


                pref.saveUserName(resp.data!!.name)
                pref.saveUserEmail(resp.data!!.email)



                //editDevice
                doEditDevice()


                registerUI.postValue(DataUIModel(data = resp.data))

            } catch (e: Throwable) {
                registerUI.postValue(DataUIModel(error = processNetworkError(e, getApplication())))
            }
        }
    }

    private fun doForgetPass(req: ForgetPassReq) {
        viewModelScope.launch {
            forgetPassUI.postValue(DataUIModel(isLoading = true))
            try {
                val resp = repo.forgetPassword(req)
                forgetPassUI.postValue(DataUIModel(data = resp.data))
            } catch (e: Throwable) {
                forgetPassUI.postValue(DataUIModel(error = processNetworkError(e, getApplication())))
            }
        }
    }

    private fun doSaveUserInterest(req: SaveUserInterestReq) {
        viewModelScope.launch {
            saveUserInterestUI.postValue(GenericUIModel(isLoading = true))
            try {
                val resp = repo.saveUserInterest(req)
                // Success carries only the server message. GenericUIModel has no data field.
                saveUserInterestUI.postValue(GenericUIModel(message = resp.message))
            } catch (e: Throwable) {
                saveUserInterestUI.postValue(GenericUIModel(error = processNetworkError(e, getApplication())))
            }
        }
    }

    private fun doGetInterests() {
        viewModelScope.launch {
            getInterestsUI.postValue(ListUIModel(isLoading = true))
            try {
                val resp = repo.getInterests()
                // Posts the list as returned by the repository, with no filtering or sorting.
                getInterestsUI.postValue(ListUIModel(list = resp.list))
            } catch (e: Throwable) {
                getInterestsUI.postValue(ListUIModel(error = processNetworkError(e, getApplication())))
            }
        }
    }


    /**
     * Every call enables all five notification categories, whatever the user chose before. The FCM
     * token is read from FcmPrefManager at call time.
     */
    private fun doEditDevice() {
        viewModelScope.launch {
            try {
                val deviceModel = getDeviceModel()
                val deviceName = getDeviceName()
                val deviceVersion = getDeviceOsVersion()
                val fcmId = FcmPrefManager(getApplication()).getFcmToken()

                val req = EditNotificationReq(
                    deviceToken = fcmId,
                    deviceName = deviceName,
                    deviceModel = deviceModel,
                    osVersion = deviceVersion,
                    accountUpdate = true,
                    newRecommendation = true,
                    announcement = true,
                    appUpdate = true,
                    downloadCompletion = true
                )
                val resp = repo.editDeviceAndNotifications(req)
                // A response without data or userId stores 0 as the user id.
                val userId = resp.data?.userId?:0
                pref.setUserId(userId)

            } catch (e: Throwable) {
                // Errors go to editDeviceUI, so a failed device registration leaves the login or
                // registration result unchanged.
                editDeviceUI.postValue(GenericUIModel(
                    error = processNetworkError(e, getApplication())
                ))
            }
        }
    }

}
