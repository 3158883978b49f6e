package com.telvolix.util

import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telvolix.account.callback.LandingCallback

/**
 * One NavHostFragment per graph in the container, each keeping its own back stack; the menu's item
 * ids are the graphs' ids. Selecting an item shows its graph; selecting it again goes back to its
 * start screen, or on the first (Home) start screen calls callback.onHomePageClickedAgain.
 */
fun BottomNavigationView.setupWithNavController(
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    callback: LandingCallback
) {
    val hosts = navGraphIds.mapIndexed { index, navGraphId ->
        val tag = "bottomNavigation#$index"
        val host = fragmentManager.findFragmentByTag(tag) as NavHostFragment?
            ?: NavHostFragment.create(navGraphId).also {
                fragmentManager.beginTransaction().add(containerId, it, tag).commitNow()
            }
        host.navController.graph.id to host
    }.toMap()
    val homeGraphId = hosts.keys.first()

    fun show(graphId: Int) {
        val selected = hosts.getValue(graphId)
        fragmentManager.beginTransaction().apply {
            hosts.values.forEach { if (it == selected) show(it) else hide(it) }
            setPrimaryNavigationFragment(selected)
        }.commitNow()
    }

    show(if (selectedItemId in hosts) selectedItemId else homeGraphId)
    setOnNavigationItemSelectedListener { item ->
        show(item.itemId)
        true
    }
    setOnNavigationItemReselectedListener { item ->
        val navController = hosts.getValue(item.itemId).navController
        if (!navController.popBackStack(navController.graph.startDestinationId, false) && item.itemId == homeGraphId) {
            callback.onHomePageClickedAgain()
        }
    }
}
