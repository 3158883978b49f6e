/*
 * Orders reviews by like count, used for the least helpful sort; compareValues ranks a null count
 * below any number.
 */
package com.telvolix.home.fragment

import com.telvolix.review.model.ReviewOnList

class ReviewLikeAscComparator : kotlin.Comparator<ReviewOnList> {
    override fun compare(left: ReviewOnList, right: ReviewOnList): Int {
        // Fewer likes sort first.
        return compareValues(left.like, right.like)
    }
}
