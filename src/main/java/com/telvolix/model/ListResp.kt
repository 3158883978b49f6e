/*
 * Gson maps the "status" string and the "data" array into a list of T.
 */
package com.telvolix.model

import com.google.gson.annotations.SerializedName

data class ListResp<T>(
    @SerializedName("status")
    val status: String? = "",
    @SerializedName("data")
    val list: List<T>? = null
)
