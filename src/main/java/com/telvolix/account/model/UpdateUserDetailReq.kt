/*
 * Gson body pairing a mutable name and value, both defaulting to empty strings.
 */
package com.telvolix.account.model

import com.google.gson.annotations.SerializedName

data class UpdateUserDetailReq(
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("value")
    var value: String? = ""
)
