/*
 * Holds one plan record parsed by Gson, with each @SerializedName mapping a snake_case JSON key
 * onto a camelCase property.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-arg constructor, so keys missing from
 * the JSON keep these defaults, while an explicit JSON null still yields null. Dates stay raw
 * strings.
 */
data class UserPlanResp(
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("startdate")
    val startDate: String? = "",
    @SerializedName("enddate")
    val endDate: String? = "",
    @SerializedName("unit")
    val unit: Int? = 0,
    @SerializedName("unit_plan")
    val unitPlan: String? = "",
    @SerializedName("valid_days")
    val validDays: Int? = 0,
    @SerializedName("plan")
    val plan: String? = "",
    @SerializedName("is_active")
    val isActive: Boolean? = false,
    @SerializedName("provider")
    val provider: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
)
