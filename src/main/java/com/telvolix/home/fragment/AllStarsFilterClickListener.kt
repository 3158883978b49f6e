/*
 * Opens the star rating filter dialog on click and hands it a StarRatingFilterSelected, which
 * reaches the fragment through this listener.
 */
package com.telvolix.home.fragment

import android.view.View
import com.telvolix.util.showAllStarFilterDialog

class AllStarsFilterClickListener(
    val fragment: BookDetailFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.context.showAllStarFilterDialog(
            StarRatingFilterSelected(this)
        )
    }
}
