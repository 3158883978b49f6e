/*
 * Applies the order picked in the sort dialog to the fragment's reviews and shows the chosen label
 * on the sorter text view. reversed and sortedWith return new lists, so listOfReviews keeps its
 * stored order and each option starts from it.
 */
package com.telvolix.home.fragment

import android.widget.TextView
import com.telvolix.R

class MostHelpfulSortSelected(
    private val listener: MostHelpfulSorterClickListener
) : (String) -> Unit {
    override fun invoke(sortOrder: String) {
        with(listener.fragment) {
            // A string that matches no branch submits nothing, yet the label below is still set to
            // it.
            when(sortOrder) {
                "Most recent" -> {
                    // The stored order goes to the adapter as is.
                    reviewAdapter.submitList(listOfReviews)
                }
                "Earliest" -> {
                    val reversedList = listOfReviews.reversed()
                    reviewAdapter.submitList(reversedList)
                }
                "Most helpful" -> {
                    // sortedWith is stable, so reviews with equal like counts keep their stored
                    // order relative to each other.
                    val sortedList = listOfReviews.sortedWith(ReviewLikeDescComparator())
                    reviewAdapter.submitList(sortedList)
                }
                "Least helpful" -> {
                    val sortedList = listOfReviews.sortedWith(ReviewLikeAscComparator())
                    reviewAdapter.submitList(sortedList)
                }
            }
            // requireView throws if the fragment has no view when the dialog returns its choice.
            val mostHelpfulSorter = requireView().findViewById<TextView>(R.id.most_helpful_sorter)
            mostHelpfulSorter.text = sortOrder
        }
    }
}
