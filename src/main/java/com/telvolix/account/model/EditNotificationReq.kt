/*
 * Holds device details and five notification flags, each serialized by Gson under the snake_case
 * key named in its SerializedName annotation.
 */
package com.telvolix.account.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so omitted arguments become empty strings or false, while nullable
 * types still let callers pass null.
 */
data class EditNotificationReq(
    @SerializedName("device_token")
    val deviceToken: String? = "",
    @SerializedName("device_name")
    val deviceName: String? = "",
    @SerializedName("device_model")
    val deviceModel: String? = "",
    @SerializedName("os_version")
    val osVersion: String? = "",
    @SerializedName("account_update")
    val accountUpdate: Boolean? = false,
    @SerializedName("new_recommendation")
    val newRecommendation: Boolean? = false,
    @SerializedName("announcement")
    val announcement: Boolean? = false,
    @SerializedName("app_update")
    val appUpdate: Boolean? = false,
    @SerializedName("download_completion")
    val downloadCompletion: Boolean? = false
)
