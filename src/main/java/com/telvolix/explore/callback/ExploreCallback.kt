/*
 * Contract for clicks on an explore section or its parent section; ExploreFragment implements it.
 */
package com.telvolix.explore.callback

import com.telvolix.explore.model.Section

interface ExploreCallback {
    fun sectionClicked(section: Section)
    fun parentSectionClicked(parentName: String)
}
