/*
 * Gson reads the status, filling message from the JSON "data" key and errorMessage from the
 * "message" key.
 */
package com.telvolix.model

import com.google.gson.annotations.SerializedName

data class ApiError(
    @SerializedName("status")
    val status: String? = "",
    @SerializedName("data")
    val message: String? = null,
    @SerializedName("message")
    val errorMessage: String? = ""
)
