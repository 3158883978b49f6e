/*
 * Gson-mapped paged review response whose reviews sit under data as ReviewRespData. Page number
 * and size are strings, while the page count is an integer defaulting to 1.
 */
package com.telvolix.review.model

import com.google.gson.annotations.SerializedName

data class ReviewResp(
    @SerializedName("total")
    val totalNoReviews: Int? = 0,
    @SerializedName("page_num")
    val pageNum: String? = "",
    @SerializedName("page_size")
    val pageSize: String? = "",
    @SerializedName("num_of_pages")
    val numOfPages: Int? = 1,
    @SerializedName("data")
    val reviewData: ReviewRespData? = null
)
