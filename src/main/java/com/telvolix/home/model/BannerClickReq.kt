/*
 * Holds three of Banner's fields under the same JSON keys Banner uses, for Gson serialization.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

data class BannerClickReq(
    @SerializedName("action") var action: String? = "",
    @SerializedName("parameter") var parameter: String? = "",
    @SerializedName("text_title") var textTitle: String? = ""
)
