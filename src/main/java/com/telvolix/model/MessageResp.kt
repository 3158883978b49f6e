/*
 * Gson maps the "status" string and reads the "data" field as a text message.
 */
package com.telvolix.model

import com.google.gson.annotations.SerializedName

data class MessageResp(
    @SerializedName("status")
    val status: String? = "",
    @SerializedName("data")
    val message: String? =  ""
)
