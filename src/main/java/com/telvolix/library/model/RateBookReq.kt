/*
 * Gson maps a book id and a float rating to "book_id" and "rating".
 */
package com.telvolix.library.model

import com.google.gson.annotations.SerializedName

data class RateBookReq(
    @SerializedName("book_id")
    var bookId: Int? = 0,
    @SerializedName("rating")
    var rating: Float? = 0.0f
)
