/*
 * Gson-mapped pair of a billed flag and a message, both nullable, defaulting to false and empty.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

data class BillResp(
    @SerializedName("billed") val billed: Boolean? = false,
    @SerializedName("message") val message: String? = ""
)
