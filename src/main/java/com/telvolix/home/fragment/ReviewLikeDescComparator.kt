package com.telvolix.home.fragment

import com.telvolix.review.model.ReviewOnList

class ReviewLikeDescComparator<T>: kotlin.Comparator<T> {
    override fun compare(left: T, right: T): Int {
        // Arguments are swapped so that reviews with more likes sort first.
        return compareValues((right as ReviewOnList).like, (left as ReviewOnList).like)
    }
}
