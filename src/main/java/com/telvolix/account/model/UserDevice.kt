/*
 * Describes one device registered to a user, as Gson reads it from or writes it to JSON keyed by
 * the snake_case names. It holds the device's identity, five boolean notification-type switches,
 * an active flag and two timestamps kept as strings.
 */
package com.telvolix.account.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * A key missing from the JSON then keeps its 0, empty string or false. An explicit JSON null is
 * stored as null, which the nullable types allow.
 */
data class UserDevice(
    @SerializedName("id")               val id: Int? = 0,
    @SerializedName("user_id")          val userId: Int? = 0,
    @SerializedName("device_token")     val deviceToken: String? = "",
    @SerializedName("device_name")      val deviceName: String? = "",
    @SerializedName("device_model")     val deviceModel: String? = "",
    @SerializedName("os_version")       val osVersion: String? = "",
    @SerializedName("account_update")   val accountUpdate: Boolean? = false,
    @SerializedName("new_recommendation")val newRecommendation: Boolean? = false,
    @SerializedName("announcement")     val announcement: Boolean? = false,
    @SerializedName("app_update")       val appUpdate: Boolean? = false,
    @SerializedName("download_completion")val downloadCompletion: Boolean? = false,
    @SerializedName("updated_at")       val updatedAt: String? = "",
    @SerializedName("created_at")       val createdAt: String? = "",
    @SerializedName("is_active")        val isActive: Boolean? = false,
)
