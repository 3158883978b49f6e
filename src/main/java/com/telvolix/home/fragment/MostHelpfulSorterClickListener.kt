/*
 * Opens the sort dialog on click and hands it a MostHelpfulSortSelected, which reaches the
 * fragment through this listener's public fragment property.
 */
package com.telvolix.home.fragment

import android.view.View
import com.telvolix.util.showMostHelpfulSortDialog

class MostHelpfulSorterClickListener(
    val fragment: BookDetailFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.context.showMostHelpfulSortDialog(
            MostHelpfulSortSelected(this)
        )
    }
}
