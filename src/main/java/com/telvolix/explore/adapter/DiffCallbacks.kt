/*
 * Names the generic diff callback once for each explore list item type: parent section,
 * sub-section and search request.
 */
package com.telvolix.explore.adapter

import com.telvolix.explore.model.ParentSection
import com.telvolix.explore.model.SearchReq
import com.telvolix.explore.model.Section
import com.telvolix.util.GenericDiffCallback

typealias ParentSectionDiffCallback = GenericDiffCallback<ParentSection>

typealias SubSectionDiffCallback = GenericDiffCallback<Section>

typealias SearchReqDiffCallback = GenericDiffCallback<SearchReq>
