/*
 * One chosen interest sent to the server as a name and its bisac_code.
 */
package com.telvolix.auth.model

import com.google.gson.annotations.SerializedName

data class UserInterestReq(
    @field:SerializedName("name") var name: String? = "",
    @field:SerializedName("bisac_code") var bisacCode: String? = ""
)
