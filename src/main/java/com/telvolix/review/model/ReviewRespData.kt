/*
 * Gson-mapped review response carrying a general reviews list and a my_reviews list, both
 * nullable.
 */
package com.telvolix.review.model

import com.google.gson.annotations.SerializedName

data class ReviewRespData(
    @SerializedName("reviews")
    val reviews: List<ReviewOnList>? = null,

    @SerializedName("my_reviews")
    val userReviews: List<ReviewOnList>? = null
)
