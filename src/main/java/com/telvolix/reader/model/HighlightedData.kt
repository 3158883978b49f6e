/*
 * Gson maps this pair of cfi_range and text strings; both default to empty.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class HighlightedData(
    @SerializedName("cfi_range")
    val cfiRange: String?="",
    @SerializedName("text")
    val text: String?=""

)
