/*
 * Supplies fragments to a pager from a list that can be swapped. getItem and getCount both read
 * the current list, so position must stay below its size.
 */
package com.telvolix.onboarding.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    var fragments = arrayListOf<Fragment>()

    /**
     * Keeps the given list itself, not a copy, and calls no notify method here.
     */
    fun replaceFragments(fragments: ArrayList<Fragment>) {
        this.fragments = fragments
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
