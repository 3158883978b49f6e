/*
 * Registration request body serialized by Gson, with each property sent under the JSON key named
 * in its SerializedName annotation.
 */
package com.telvolix.auth.model

import com.google.gson.annotations.SerializedName

data class RegReq(
    @field:SerializedName("email") var email: String? = "",
    @field:SerializedName("password") var password: String? = "",
    @field:SerializedName("type") var type: String? = "",
    @field:SerializedName("name") var name: String? = "",
    @field:SerializedName("dob") var dob: String? = "",
    @field:SerializedName("phone") var phone: String? = ""
)
