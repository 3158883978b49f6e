/*
 * Account network calls pass straight through to AccountApiService and return its response
 * wrappers unchanged. The local user record and cached content live in five DAOs. saveUser and
 * getUser hold the signed-in user, and clearDatabase empties the user, home, book, explore and
 * reader tables together.
 */
package com.telvolix.repo

import com.telvolix.account.model.EditNotificationReq
import com.telvolix.account.model.UpdateUserDetailReq
import com.telvolix.account.model.UserDevice
import com.telvolix.auth.model.RegResp
import com.telvolix.auth.model.UserData
import com.telvolix.model.DataResp
import com.telvolix.model.ListResp
import com.telvolix.model.MessageResp
import com.telvolix.repo.local.BookDao
import com.telvolix.repo.local.ExploreDao
import com.telvolix.repo.local.HomeDao
import com.telvolix.repo.local.ReaderDao
import com.telvolix.repo.local.UserDao
import com.telvolix.repo.remote.AccountApiService

class AccountRepository(
    private val apiService: AccountApiService,
    private val userDao: UserDao,
    private val homeDao: HomeDao,
    private val bookDao: BookDao,
    private val readerDao: ReaderDao,
    private val exploreDao: ExploreDao
) {
    suspend fun getUserDevice(): ListResp<UserDevice> {
        return apiService.getUserDevice()
    }
    suspend fun editNotifications(req: EditNotificationReq): DataResp<UserDevice> {
        return apiService.editDeviceAndNotifications(req)
    }
    suspend fun getUserMembershipLink(): MessageResp {
        return apiService.getUserMembershipLink()
    }
    suspend fun updateUserDetail(req: UpdateUserDetailReq): DataResp<RegResp> {
        return apiService.updateUserDetail(req)
    }


    /**
     * Save user info to the local database
     */
    suspend fun saveUser(userData: UserData) {
        userDao.saveUser(userData)
    }

    /**
     * Get the first stored user
     */
    suspend fun getUser(): UserData {
        // Takes element 0 of the DAO's result, so an empty user table makes this throw instead of
        // returning null; a user must have been saved first.
        return userDao.getUser()[0]
    }

    /**
     * Clear all local tables
     */
    suspend fun clearDatabase() {
        // The DAO calls run one after another in this coroutine, so if one throws, the tables
        // after it are left uncleared.
        userDao.emptyUserTable()
        homeDao.deleteSectionResp()
        bookDao.deleteAllBooks()
        exploreDao.deleteParentSections()
        readerDao.emptyReaderDao()
    }
}
