/*
 * Gson maps a JSON object's "rating" field onto this class as a string.
 */
package com.telvolix.library.model

import com.google.gson.annotations.SerializedName

data class BookRating(
    @SerializedName("rating")
    val rating: String? = ""
)
