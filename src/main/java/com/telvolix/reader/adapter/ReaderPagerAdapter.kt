/*
 * Supplies three reader tabs to a ViewPager: contents, bookmarks and notes. Page titles come from
 * string resources in the same order.
 */
package com.telvolix.reader.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.telvolix.R
import com.telvolix.reader.fragment.BookmarksFragment
import com.telvolix.reader.fragment.ContentsFragment
import com.telvolix.reader.fragment.NotesFragment

class ReaderPagerAdapter(private val context: Context, manager: FragmentManager) :
    FragmentPagerAdapter(manager) {

    /**
     * The size of this array sets the page count, so a new tab needs an entry here and a matching
     * branch in getItem.
     */
    private val titles = arrayOf(R.string.contents, R.string.bookmarks, R.string.notes)

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> {
            ContentsFragment()
        }
        1 -> {
            BookmarksFragment()
        }
        2 -> {
            NotesFragment()
        }
        else -> {
            ContentsFragment()
        }
    }

    /**
     * Indexes titles directly, so this relies on the pager asking only for positions below
     * getCount.
     */
    override fun getPageTitle(position: Int): CharSequence = context.getString(titles[position])

    override fun getCount() = titles.size
}
