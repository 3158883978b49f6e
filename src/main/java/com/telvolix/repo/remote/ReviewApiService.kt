/*
 * Retrofit endpoints for book reviews: posting a review, marking one helpful, paging through a
 * book's reviews, and updating a review by book id.
 */
package com.telvolix.repo.remote

import com.telvolix.model.DataResp
import com.telvolix.review.model.MakeReviewReq
import com.telvolix.review.model.Review
import com.telvolix.review.model.ReviewHelpfulReq
import com.telvolix.review.model.ReviewResp
import com.telvolix.review.model.UpdateReviewReq
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ReviewApiService {
    @POST("v1/review")
    suspend fun makeReview(@Body req: MakeReviewReq): DataResp<Review>

    @POST("v1/review/helpful")
    suspend fun reviewHelpful(@Body req: ReviewHelpfulReq): DataResp<Review>

    /**
     * Page number, page size, sort field and direction are sent as query parameters after the
     * trailing slash. For example, bookId 5, page 1 and size 10 give
     * v1/review/5/?page_num=1&page_size=10 followed by sort_type and direction.
     */
    @GET("v1/review/{id}/")
    suspend fun getReviews(
        @Path("id") bookId: Int,
        @Query("page_num") pageNumber: Int,
        @Query("page_size") pageSize: Int,
        @Query("sort_type") orderBy: String,
        @Query("direction") orderDirection: String,
    ): DataResp<ReviewResp>

    @PUT("v1/review/{bookId}")
    suspend fun updateReview(
        @Path("bookId") bookId: Int,
        @Body req: UpdateReviewReq,
    ): DataResp<ReviewResp>
}
