/*
 * Gson maps this pair of cfi_range and type strings; both default to empty.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class AnnotationClickData(
    @SerializedName("cfi_range")
    val cfiRange: String?="",
    @SerializedName("type")
    val type: String?=""

)
