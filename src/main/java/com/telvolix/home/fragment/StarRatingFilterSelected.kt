/*
 * Filters the fragment's reviews by the star option picked in the dialog and labels the filter
 * text view with that option. Each branch submits a filtered copy to reviewAdapter, so
 * listOfReviews keeps every review and choosing All stars afterwards shows them all again.
 */
package com.telvolix.home.fragment

import android.widget.TextView
import com.telvolix.R

class StarRatingFilterSelected(
    private val listener: AllStarsFilterClickListener
) : (String) -> Unit {
    override fun invoke(stars: String) {
        with(listener.fragment) {
            // Ratings are matched by exact equality, so 4.0 matches "4 stars"; a string that
            // matches no branch submits nothing but still becomes the label.
            when(stars) {
                "1 star" -> {
                    // A review with a null rating, or a rating of 2.5, matches no option.
                    reviewAdapter.submitList(listOfReviews.filter { it.rating == 1.0 })
                }
                "2 stars" -> {
                    reviewAdapter.submitList(listOfReviews.filter { it.rating == 2.0 })
                }
                "3 stars" -> {
                    reviewAdapter.submitList(listOfReviews.filter { it.rating == 3.0 })
                }
                "4 stars" -> {
                    reviewAdapter.submitList(listOfReviews.filter { it.rating == 4.0 })
                }
                "5 stars" -> {
                    reviewAdapter.submitList(listOfReviews.filter { it.rating == 5.0 })
                }
                "All stars" -> {
                    reviewAdapter.submitList(listOfReviews)
                }
            }
            // requireView throws if the fragment's view is gone when the choice arrives.
            val starRatingFilter = requireView().findViewById<TextView>(R.id.all_stars_sorter)
            starRatingFilter.text = stars
        }
    }
}
