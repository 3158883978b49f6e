/*
 * Gson-mapped record of a user's plan with its dates, units, validity days, active flag, provider
 * and creation time.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a default, and the dates stay raw strings that nothing here parses.
 */
data class UserPlan(
    @SerializedName("id") val id: Int? = 0,
    @SerializedName("startdate") val startdate: String? = "",
    @SerializedName("enddate") val enddate: String? = "",
    @SerializedName("unit") val unit: Int? = 0,
    @SerializedName("unit_plan") val unitPlan: String? = "",
    @SerializedName("valid_days") val validDays: Int? = 0,
    @SerializedName("plan") val plan: String? = "",
    @SerializedName("is_active") val isActive: Boolean? = false,
    @SerializedName("provider") val provider: String? = "",
    @SerializedName("created_at") val createdAt: String? = ""
)
