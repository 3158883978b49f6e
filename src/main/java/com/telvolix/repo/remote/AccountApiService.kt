/*
 * Retrofit endpoints for account settings: updating the profile, reading and editing the user's
 * devices and notification settings, and fetching a membership link. Paths resolve against the
 * client's base URL, and a non-2xx reply throws instead of returning a value.
 */
package com.telvolix.repo.remote

import com.telvolix.account.model.EditNotificationReq
import com.telvolix.account.model.UpdateUserDetailReq
import com.telvolix.account.model.UserDevice
import com.telvolix.auth.model.RegResp
import com.telvolix.model.DataResp
import com.telvolix.model.ListResp
import com.telvolix.model.MessageResp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

interface AccountApiService {
    @PUT("v1/user")
    suspend fun updateUserDetail(@Body updateUserDetailReq: UpdateUserDetailReq): DataResp<RegResp>

    @GET("v1/device")
    suspend fun getUserDevice(): ListResp<UserDevice>

    /**
     * Same GET path as HomeApiService.subscribeDownload.
     */
    @GET("v1/user/subscribe")
    suspend fun getUserMembershipLink(): MessageResp

    @POST("v1/device")
    suspend fun editDeviceAndNotifications(@Body editNotificationReq: EditNotificationReq): DataResp<UserDevice>
}
