/*
 * Orders reviews by like count descending, for the most helpful sort.
 */
package com.telvolix.home.fragment

import com.telvolix.review.model.ReviewOnList

class ReviewLikeDescComparator: kotlin.Comparator<ReviewOnList> {
    override fun compare(left: ReviewOnList, right: ReviewOnList): Int {
        // Swapping the arguments reverses compareValues, so 7 likes sort before 3.
        return compareValues(right.like, left.like)
    }
}
