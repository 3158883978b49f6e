/*
 * Gson maps these cfi_range, color and type strings; each is nullable and defaults to empty.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class AnnotationReq(
    @SerializedName("cfi_range")
    val cfiRange: String?="",
    @SerializedName("color")
    val color: String?="",
    @SerializedName("type")
    val type: String?="",

    )
