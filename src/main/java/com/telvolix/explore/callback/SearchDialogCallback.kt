/*
 * Callback that receives the SearchReq of a clicked search result.
 */
package com.telvolix.explore.callback

import com.telvolix.explore.model.SearchReq

interface SearchDialogCallback {
    fun searchResultClicked(req: SearchReq)
}
