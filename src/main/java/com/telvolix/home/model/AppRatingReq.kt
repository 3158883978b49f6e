/*
 * Gson-mapped request body carrying is_rated, which defaults to true.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

data class AppRatingReq(
    @SerializedName("is_rated")
    val isRated: Boolean = true)
