/*
 * Callbacks a review row uses to report a helpful vote or an edit request.
 */
package com.telvolix.review.callback

import com.telvolix.review.model.ReviewOnList

interface ReviewCallBack {
    fun isReviewHelpful(reviewId: Int, isHelpful: Boolean?)
    fun editReview(review: ReviewOnList)
}
