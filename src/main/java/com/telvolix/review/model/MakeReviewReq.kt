/*
 * Gson-mapped request body holding the book id, comment text and rating for a new review.
 */
package com.telvolix.review.model

import com.google.gson.annotations.SerializedName

data class MakeReviewReq(
    @SerializedName("book_id")
    var bookId: Int? = 0,
    @SerializedName("comment")
    var comment: String? = "",
    @SerializedName("rating")
    var rating: Double? = 0.0
)
