/*
 * Backs a two-page pager for the library. Position 1 gives the downloaded tab and any other
 * position gives the all tab, and page titles come from string resources at the same index.
 */
package com.telvolix.library.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.telvolix.R
import com.telvolix.library.fragment.AllTabFragment
import com.telvolix.library.fragment.DownloadedTabFragment

class LibraryPagerAdapter(private val context: Context, manager: FragmentManager) :
    FragmentPagerAdapter(manager) {
    // pages titles
    private val titles = arrayOf(R.string.all, R.string.downloaded)

    override fun getItem(position: Int): Fragment =
        when (position) {
            1 -> DownloadedTabFragment()
            else -> AllTabFragment()
        }

    override fun getPageTitle(position: Int): CharSequence = context.getString(titles[position])

    /**
     * This count must match the size of titles, or getPageTitle will index past the array.
     */
    override fun getCount(): Int = 2
}
