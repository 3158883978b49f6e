/*
 * Retrofit endpoints for sign-up and sign-in: loading the interest list, registering, logging in,
 * requesting a password reset, and saving the chosen interests. Request bodies are serialized by
 * the converter the Retrofit client was built with. A non-2xx reply throws instead of returning a
 * response object.
 */
package com.telvolix.repo.remote

import com.telvolix.auth.model.ForgetPassReq
import com.telvolix.auth.model.LoginReq
import com.telvolix.auth.model.LoginResp
import com.telvolix.auth.model.RegReq
import com.telvolix.auth.model.RegResp
import com.telvolix.auth.model.SaveUserInterestReq
import com.telvolix.auth.model.UserInterestResp
import com.telvolix.model.DataResp
import com.telvolix.model.ListResp
import com.telvolix.model.MessageResp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface UserApiService {
    @GET("v1/interest")
    suspend fun getInterests(): ListResp<UserInterestResp>

    @POST("v1/user/register")
    suspend fun register(@Body regReq: RegReq): DataResp<RegResp>

    @POST("v1/user/login")
    suspend fun login(@Body loginReq: LoginReq): DataResp<LoginResp>

    /**
     * Unlike login, the payload here is a plain String inside DataResp.
     */
    @POST("v1/user/forgetpassword")
    suspend fun forgetPassword(@Body forgetPassReq: ForgetPassReq): DataResp<String>

    @POST("v1/user/interest")
    suspend fun saveUserInterest(@Body saveUserInterestReq: SaveUserInterestReq): MessageResp
}
