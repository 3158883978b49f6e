/*
 * Hosts the main landing screen: it inflates a persistent layout, attaches four separate
 * navigation graphs to a bottom navigation bar inside its child fragment manager, and passes
 * itself as the LandingCallback for that setup. Callback events become navigation on this
 * fragment's own controller, leading to the reader, a web view or the login screen. Tab-level
 * actions, such as scrolling home or switching to explore, act on the bottom bar or the activity
 * instead.
 */
package com.telvolix.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.telvolix.MainActivity
import com.telvolix.R
import com.telvolix.account.callback.LandingCallback
import com.telvolix.home.model.Book
import com.telvolix.util.BaseFragment
import com.telvolix.util.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView

class LandingEntryFragment : BaseFragment(), LandingCallback {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getPersistentView(
            inflater, container, savedInstanceState,
            R.layout.fragment_landing
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag stops the tab setup from running again when the view is reused, so the graphs
        // are attached only while it is still false.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            setUpBottomNavigationBar()
        }
    }

    private fun setUpBottomNavigationBar() {
        val bottomNavigationView = requireView().findViewById<BottomNavigationView>(R.id.bottom_nav)

        // The explore graph id here is the same id that onMoveToExploreClicked later sets as the
        // selected bottom bar item.
        val navGraphIds = listOf(
            R.navigation.home_nav_graph, R.navigation.explore_nav_graph,
            R.navigation.library_nav_graph, R.navigation.account_nav_graph
        )

        // Setup the bottom navigation view with a list of navigation graphs
        bottomNavigationView.setupWithNavController(
            navGraphIds = navGraphIds,
            fragmentManager = childFragmentManager,
            containerId = R.id.landing_nav_host_fragment,
            callback = this
        )
    }

    override fun onLogout() {
        logOutNavigation()
    }

    override fun onOpenReader(readerPath: String, book: Book) {
        openReaderNavigation(readerPath, book)
    }

    override fun onOpenWebView(url: String, title: String) {
        openWebView(url, title)
    }

    override fun onHomePageClickedAgain() {
        // Scroll the home page back to the top
        (activity as MainActivity).homeFragment.scrollToTopOfView()
    }

    override fun onMoveToExploreClicked() {
        val bottomNavigationView =
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Setting selectedItemId switches tabs as if the explore item had been tapped.
        bottomNavigationView.selectedItemId = R.id.explore_nav_graph
    }

    private fun openWebView(url: String, title: String) {
        // Only an exact, case-sensitive title of "My Membership" picks the membership web view;
        // "Help" or "my membership", for example, go to the default one. Both routes carry the
        // same url and title arguments.
        val action: NavDirections = if (title == "My Membership") {
            LandingEntryFragmentDirections
                .actionLandingEntryFragmentToMembershipWebViewFragment(url, title)
        } else {
            LandingEntryFragmentDirections
                .actionLandingEntryFragmentToDefaultWebViewFragment(url, title)
        }
        findNavController().navigate(action)
    }

    private fun logOutNavigation() {
        // Uses the global action id directly rather than a generated direction.
        findNavController().navigate(R.id.action_global_to_loginFragment)
    }

    private fun openReaderNavigation(readerPath: String, book: Book) {
        findNavController().navigate(
            LandingEntryFragmentDirections
                .actionLandingEntryFragmentToReaderFragment(readerPath, book)
        )
    }
}
