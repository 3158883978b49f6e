/*
 * Gson request body that sends a review's comment, rating and is_delete flag, defaulting to empty,
 * zero and false.
 */
package com.telvolix.review.model

import com.google.gson.annotations.SerializedName

data class UpdateReviewReq(
    @SerializedName("comment")
    var comment: String? = "",

    @SerializedName("rating")
    var rating: Double? = 0.0,

    @SerializedName("is_delete")
    var isDelete: Boolean? = false
)
