/*
 * Gson maps the "status" string and a "data" object of generic type T.
 */
package com.telvolix.model

import com.google.gson.annotations.SerializedName

data class DataResp<T>(
    @SerializedName("status")
    val status: String? = "",
    @SerializedName("data")
    val data: T? = null
)
