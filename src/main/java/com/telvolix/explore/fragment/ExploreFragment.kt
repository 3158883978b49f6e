/*
 * Runs the explore screen: on the first view creation it wires the search entry and the section
 * list, then observes the view model's explore data. Each emission toggles the loader, fills the
 * list and may raise an error dialog. Clicks lead to three screens: the search dialog, the
 * sections screen and a book list. The fragment implements ExploreCallback and hands itself to
 * ExploreAdapter, so the adapter's clicks come back to sectionClicked and parentSectionClicked.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.explore.ExploreViewModel
import com.telvolix.explore.adapter.ExploreAdapter
import com.telvolix.explore.callback.ExploreCallback
import com.telvolix.explore.model.Section
import com.telvolix.home.model.SectionBooks
import com.telvolix.util.BaseFragment
import com.telvolix.util.SharedPref
import com.telvolix.util.checkConnectivity
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ExploreFragment : BaseFragment(), ExploreCallback {

    private val viewModel: ExploreViewModel by viewModel()
    private val pref: SharedPref by inject()
    private lateinit var exploreAdapter: ExploreAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_explore)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup and the observer run only while hasInitializedRootView is false. Setting it first
        // keeps a later onViewCreated from wiring the views or adding a second observer.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            initViews()
            getExploreData()
        }
    }

    override fun onResume() {
        super.onResume()
        checkConnectivity(context!!, activity!!) {
        }
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.search_text).setOnClickListener {
            val action = ExploreFragmentDirections.actionExploreFragmentToSearchDialog("")
            findNavController().navigate(action)
        }
        // initViews must run before getExploreData, because the observer uses exploreAdapter and
        // would fail on the uninitialized lateinit otherwise.
        exploreAdapter = ExploreAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.explore_list).run {
            adapter = exploreAdapter
        }
    }

    private fun getExploreData() {
        // An emission is handled only when freshContent is non-null. Otherwise the loader, the
        // list and the error are all left as they were.
        viewModel.getExploreData().observe(this@ExploreFragment, Observer { exploreData ->
            exploreData.freshContent?.let {
                // Loader visibility follows isLoading, so a loading emission with freshContent
                // shows it and the next one can hide it.
                showLoader(exploreData.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
                exploreData.list?.let { exploreList ->
                    if (exploreList.isNotEmpty()) {
                        exploreAdapter.submitList(exploreData.list)
                    }
                }
                // An error that is empty, or that contains "Something went wrong" in any letter
                // case, gets no dialog. For example, "Network: something went wrong" stays silent,
                // while "Timeout" is shown.
                exploreData.error?.let { errorMsg ->
                    if (errorMsg.isNotEmpty() && !errorMsg.contains("Something went wrong", true)) {
                        showErrorDialog(context!!, exploreData.error)
                    }
                }
            }
        })
    }

    /**
     * The section's name and id are passed to the book list as SectionBooks, the id as intId. The
     * id must be non-null here.
     */
    override fun sectionClicked(section: Section) {
        val action =
            ExploreFragmentDirections.actionExploreFragmentToBookListFragment(
                SectionBooks(
                    title = section.name,
                    intId = section.id!!
                )
            )
        findNavController().navigate(action)
    }

    override fun parentSectionClicked(parentName: String) {
        // parentName is passed on unchanged as the sections screen's only argument.
        val action = ExploreFragmentDirections.actionExploreFragmentToSectionsFragment(parentName)
        findNavController().navigate(action)
    }
}
