/*
 * Wraps a list of interest entries under the JSON key data.
 */
package com.telvolix.auth.model

import com.google.gson.annotations.SerializedName

data class SaveUserInterestReq(
    @field:SerializedName("data") var listOfInterestReq: List<UserInterestReq>? = null
)
