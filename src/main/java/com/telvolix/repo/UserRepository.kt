/*
 * Routes login, registration, interest and notification calls to two remote services. The
 * signed-in user's data is kept in a local table through UserDao. The remote methods return the
 * service responses unchanged, and only saveUser and getUser touch local storage.
 */
package com.telvolix.repo

import com.telvolix.account.model.EditNotificationReq
import com.telvolix.auth.model.ForgetPassReq
import com.telvolix.auth.model.LoginReq
import com.telvolix.auth.model.LoginResp
import com.telvolix.auth.model.RegReq
import com.telvolix.auth.model.RegResp
import com.telvolix.auth.model.SaveUserInterestReq
import com.telvolix.auth.model.UserData
import com.telvolix.model.DataResp
import com.telvolix.repo.local.UserDao
import com.telvolix.repo.remote.AccountApiService
import com.telvolix.repo.remote.UserApiService

class UserRepository constructor(
    private val apiService: UserApiService,
    private val accountService: AccountApiService,
    private val userDao: UserDao
) {

    suspend fun login(loginReq: LoginReq): DataResp<LoginResp> = apiService.login(loginReq)

    suspend fun register(regReq: RegReq): DataResp<RegResp> = apiService.register(regReq)

    suspend fun forgetPassword(forgetPassReq: ForgetPassReq) =
        apiService.forgetPassword(forgetPassReq)

    suspend fun saveUserInterest(saveUserInterestReq: SaveUserInterestReq) =
        apiService.saveUserInterest(saveUserInterestReq)

    suspend fun getInterests() = apiService.getInterests()

    suspend fun saveUser(userData: UserData) {
        userDao.saveUser(userData)
    }

    /**
     * Goes to the account service rather than the user service.
     */
    suspend fun editDeviceAndNotifications(req: EditNotificationReq) =
        accountService.editDeviceAndNotifications(req)

    /**
     * Returns the first stored row, so saveUser must have run first; an empty table makes the
     * index throw IndexOutOfBoundsException.
     */
    suspend fun getUser(): UserData = userDao.getUser()[0]

}
