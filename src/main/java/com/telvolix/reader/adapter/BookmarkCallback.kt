/*
 * Receives the bookmark of a tapped row from BookmarkAdapter.
 */
package com.telvolix.reader.adapter

import com.telvolix.reader.model.Bookmark

interface BookmarkCallback {
    fun onBookmarkClicked(bookmark: Bookmark)
}
