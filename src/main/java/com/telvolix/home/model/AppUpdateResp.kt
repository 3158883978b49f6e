/*
 * Gson-mapped reply of nullable strings, each defaulting to empty: notice text with start and end
 * dates, a version, an expiry message, and a url read into playStoreUrl.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

data class AppUpdateResp(
    @SerializedName("notice_message")
    val noticeMessage: String? = "",

    @SerializedName("version")
    val version: String? = "",

    @SerializedName("notice_enddate")
    val noticeEndDate: String? = "",

    @SerializedName("notice_startdate")
    val noticeStartDate: String? = "",

    @SerializedName("expiry_message")
    val expiryMessage: String? = "",

    @SerializedName("url")
    val playStoreUrl: String? = ""
)
