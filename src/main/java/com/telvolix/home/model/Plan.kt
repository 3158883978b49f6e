/*
 * Gson-mapped plan record with string start and end dates, a plan name and an integer amount.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

data class Plan(
    @SerializedName("startdate") val startDate: String? = "",
    @SerializedName("enddate") val endDate: String? = "",
    @SerializedName("plan") val plan: String? = "",
    @SerializedName("amount") val amount: Int? = 0
)
