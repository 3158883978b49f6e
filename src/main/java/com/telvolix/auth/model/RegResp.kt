/*
 * Registration reply decoded by Gson, carrying the user's profile along with the token and codes
 * the server issues.
 */
package com.telvolix.auth.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor and keys missing from the
 * JSON keep these defaults.
 */
data class RegResp(
    @field:SerializedName("email") val email: String? = "",
    @field:SerializedName("name") val name: String? = "",
    @field:SerializedName("yob") val yob: Int? = 0,
    @field:SerializedName("dob") var dob: String? = "",
    @field:SerializedName("phone") val phone: String? = "",
    @field:SerializedName("verification_code") val verificationCode: String? = "",
    @field:SerializedName("identification_code") val identificationCode: String? = "",
    @field:SerializedName("has_interest") val hasInterest: Boolean? = false,
    @field:SerializedName("referral_url") val referralUrl: String? = "",
    @field:SerializedName("token") var token: String? = ""
)
