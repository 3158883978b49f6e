/*
 * Gson-mapped reply with nullable show_popup and has_rated flags, both defaulting to false.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

data class AppRatingResp(
    @SerializedName("show_popup")
    val showPopUp: Boolean? = false,
    @SerializedName("has_rated")
    val hasRated: Boolean? = false
)
