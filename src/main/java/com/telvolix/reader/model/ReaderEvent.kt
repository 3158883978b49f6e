/*
 * Pairs an event type string with an untyped JSON payload.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class ReaderEvent(
    @SerializedName("type") val event: String,
    @SerializedName("data") val data: Any
)
