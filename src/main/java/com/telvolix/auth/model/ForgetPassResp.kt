/*
 * Maps a user record from JSON onto Kotlin properties through Gson. Each SerializedName gives the
 * wire key, such as fullname to fullName, isactive to isActive and is_passwordchange to
 * isPasswordChange.
 */
package com.telvolix.auth.model

import com.google.gson.annotations.SerializedName

/**
 * phone, dob and yearOfBirth are typed Any?, so Gson fills each with whatever JSON type arrives,
 * such as a number or a string, and readers must check the runtime type before use.
 */
data class ForgetPassResp(
    @SerializedName(value = "id") val id: Int? = 0,
    @SerializedName(value = "fullname") val fullName: String? = "",
    @SerializedName(value = "email") val email: String? = "",
    @SerializedName(value = "phone") val phone: Any? = "",
    @SerializedName(value = "password") val password: String? = "",
    @SerializedName(value = "type") val type: String? = "",
    @SerializedName(value = "role") val role: String? = "",
    @SerializedName(value = "dob") val dob: Any? = "",
    @SerializedName(value = "year_of_birth") val yearOfBirth: Any? = "",
    @SerializedName(value = "verification_code") val verificationCode: String? = "",
    @SerializedName(value = "identification_code") val identificationCode: String? = "",
    @SerializedName(value = "referral_id") val referralId: String? = "",
    @SerializedName(value = "last_login") val lastLogin: String? = "",
    @SerializedName(value = "is_verified") val isVerified: Boolean? = false,
    @SerializedName(value = "isactive") val isActive: Boolean? = false,
    @SerializedName(value = "is_passwordchange") val isPasswordChange: Boolean? = false,
    @SerializedName(value = "created_at") val createdAt: String? = ""
)
