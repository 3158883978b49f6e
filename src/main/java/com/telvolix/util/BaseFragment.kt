/*
 * Lets subclasses keep a single inflated view for the fragment's lifetime and return it each time
 * the view is created, instead of inflating the layout again.
 */
package com.telvolix.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    private var rootView: View? = null

    var hasInitializedRootView = false

    /**
     * Keeps one inflated view across view recreation.
     */
    fun getPersistentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?, layout: Int
    ): View {
        // Inflation happens only on the first call, so later calls ignore the layout, inflater and
        // container they are given.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater?.inflate(layout, container, false)
        } else {
            // The cached view may still be attached to the old container, and a view with a parent
            // cannot be added to a new one, so it is detached first.
            val parent = rootView?.parent
            if (parent is ViewGroup) {
                parent.removeView(rootView)
            }
        }
        // The inflater must be non-null on the first call; otherwise rootView stays null and this
        // throws.
        return rootView!!
    }

}
