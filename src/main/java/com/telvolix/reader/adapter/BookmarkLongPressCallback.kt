/*
 * Receives the bookmark of a long-pressed row from BookmarkAdapter.
 */
package com.telvolix.reader.adapter

import com.telvolix.reader.model.Bookmark

interface BookmarkLongPressCallback {
    fun onBookmarkPressed(bookmark: Bookmark)
}
