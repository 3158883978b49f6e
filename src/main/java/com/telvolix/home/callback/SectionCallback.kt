package com.telvolix.home.callback

import com.telvolix.home.model.SectionBooks

/**
 * A section's "see all" link.
 */
interface SectionCallback {
    fun seeAllBooksForSection(section: SectionBooks)
}
