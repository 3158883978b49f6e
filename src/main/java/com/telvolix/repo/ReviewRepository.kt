/*
 * Wraps the review API calls and fixes the paging and sort settings, so callers pass only the book
 * and, where needed, the page.
 */
package com.telvolix.repo

import com.telvolix.model.DataResp
import com.telvolix.repo.remote.ReviewApiService
import com.telvolix.review.model.MakeReviewReq
import com.telvolix.review.model.Review
import com.telvolix.review.model.ReviewHelpfulReq
import com.telvolix.review.model.ReviewResp
import com.telvolix.review.model.UpdateReviewReq

class ReviewRepository constructor(private val apiService: ReviewApiService) {

    suspend fun reviewHelpful(req: ReviewHelpfulReq): DataResp<Review> =
        apiService.reviewHelpful(req)

    /**
     * Pages hold 30 reviews, sorted by like and then created_at, descending; pageNumber is passed
     * through unchanged.
     */
    suspend fun getReviews(bookId: Int, pageNumber: Int): DataResp<ReviewResp> =
        apiService.getReviews(
            bookId = bookId,
            pageNumber = pageNumber,
            pageSize = 30,
            orderBy = "like,created_at",
            orderDirection = "DESC"
        )

    /**
     * Always fetches the first page of the 10 newest reviews, for a short list on the detail page.
     */
    suspend fun getReviewsForBookDetailPage(bookId: Int): DataResp<ReviewResp> =
        apiService.getReviews(
            bookId = bookId,
            pageNumber = 1,
            pageSize = 10,
            orderBy = "created_at",
            orderDirection = "DESC"
        )

    suspend fun makeReview(req: MakeReviewReq): DataResp<Review> =
        apiService.makeReview(req)

    /**
     * Unlike makeReview, the response is typed as ReviewResp rather than a single Review.
     */
    suspend fun updateReview(bookId: Int, req: UpdateReviewReq): DataResp<ReviewResp> =
        apiService.updateReview(bookId, req)

}
