/*
 * An interest entry parsed from JSON. Because selected has no SerializedName, Gson uses its field
 * name and keeps false when that key is absent.
 */
package com.telvolix.auth.model

import com.google.gson.annotations.SerializedName

data class UserInterestResp(
    @field:SerializedName("id") val id: Int? = null,
    @field:SerializedName("name") val name: String? = "",
    @field:SerializedName("image") val image: String? = null,
    @field:SerializedName("bisac_code") val bisacCode: String? = "",
    var selected: Boolean = false
)
