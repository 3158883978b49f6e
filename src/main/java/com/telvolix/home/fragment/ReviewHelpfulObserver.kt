/*
 * Observes the result of marking a review helpful; when freshContent is non-null it reads data,
 * otherwise it does nothing.
 */
package com.telvolix.home.fragment

import androidx.lifecycle.Observer
import com.telvolix.model.DataUIModel
import com.telvolix.review.model.Review

object ReviewHelpfulObserver : Observer<DataUIModel<Review>> {
    override fun onChanged(reviewLiked: DataUIModel<Review>) {
        if (reviewLiked.freshContent != null) {
            reviewLiked.data
        }
    }
}
