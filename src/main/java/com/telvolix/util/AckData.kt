/*
 * Gson-mapped record with id, session_id, user_id, email, source and time_in; every field is
 * nullable and defaults to an empty string or zero.
 */
package com.telvolix.util

import com.google.gson.annotations.SerializedName

data class AckData(

    @SerializedName("id")
    val id: Int? = 0,

    @SerializedName("session_id")
    val sessionId: String? = "",

    @SerializedName("user_id")
    val userId: Int? = 0,

    @SerializedName("email")
    val email: String? = "",

    @SerializedName("source")
    val source: String? = "",

    @SerializedName("time_in")
    val timeIn: String? = ""
)
