/*
 * Gson request body pairing a review id with a helpful flag that defaults to null.
 */
package com.telvolix.review.model

import com.google.gson.annotations.SerializedName

data class ReviewHelpfulReq(
    @SerializedName("review_id")
    var reviewId: Int? = 0,
    @SerializedName("is_helpful")
    var isHelpful: Boolean? = null
)
