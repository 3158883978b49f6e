package com.telvolix.util

import com.google.gson.annotations.SerializedName

/**
 * The socket server's "ack": its payload object under "data".
 */
data class SocketAckData(
    @SerializedName("data")
    val ackData: AckData? = null
)

/**
 * What the app sends as "message" when the ack knows no user yet: who is connecting and from what
 * device.
 */
data class SocketDTO(
    @SerializedName("source")
    val source: String,
    @SerializedName("token")
    val token: String?,
    @SerializedName("os_version")
    val osVersion: String,
    @SerializedName("device")
    val device: String,
    @SerializedName("app_version")
    val appVersion: String
)
