/*
 * Receives the contents entry of a tapped row from ContentAdapter.
 */
package com.telvolix.reader.adapter

import com.telvolix.reader.model.Content

interface ContentCallback {
    fun onChapterClicked(content: Content)
}
