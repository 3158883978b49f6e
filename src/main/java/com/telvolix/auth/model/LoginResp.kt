/*
 * Gson-mapped login reply that carries profile fields and a token. Only dob and token are var, so
 * callers can replace them after parsing.
 */
package com.telvolix.auth.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so an explicit JSON null replaces its default even when the key is
 * present.
 */
data class LoginResp(
    @SerializedName(value = "email") val email: String? = "",
    @SerializedName(value = "name") val name: String? = "",
    @SerializedName(value = "yob") val yob: Int? = 0,
    @SerializedName(value = "dob") var dob: String? = "",
    @SerializedName(value = "phone") val phone: String? = "",
    @SerializedName(value = "identification_code") val identificationCode: String? = "",
    @SerializedName(value = "has_interest") val hasInterest: Boolean? = false,
    @SerializedName(value = "referral_url") val referralUrl: String? = "",
    @SerializedName(value="token") var token:String ?="")
