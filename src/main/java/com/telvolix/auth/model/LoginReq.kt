/*
 * Login request body whose mutable email, password and type fields serialize under matching JSON
 * keys.
 */
package com.telvolix.auth.model

import com.google.gson.annotations.SerializedName

data class LoginReq(
    @SerializedName(value = "email") var email: String? = "",
    @SerializedName(value = "password") var password: String? = "",
    @SerializedName(value = "type") var type: String? = ""
)
