package com.telvolix.home.fragment

import com.telvolix.review.model.ReviewOnList

class ReviewLikeAscComparator<T> : kotlin.Comparator<T> {
    override fun compare(left: T, right: T): Int {
        // Elements must be ReviewOnList or the cast throws; fewer likes sort first.
        return compareValues((left as ReviewOnList).like, (right as ReviewOnList).like)
    }
}
