/*
 * Observes rating results; on each change it only reads the update's freshContent property.
 */
package com.telvolix.home.fragment

import androidx.lifecycle.Observer
import com.telvolix.model.GenericUIModel

object RateBookObserver : Observer<GenericUIModel> {
    override fun onChanged(genericUI: GenericUIModel) {
        genericUI.freshContent
    }
}
