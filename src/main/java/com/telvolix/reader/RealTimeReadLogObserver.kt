/*
 * Observer of GenericUIModel updates; each change reads freshContent and runs its block only when
 * that is not null.
 */
package com.telvolix.reader

import androidx.lifecycle.Observer
import com.telvolix.model.GenericUIModel

/**
 * Shared singleton holding no state.
 */
private object RealTimeReadLogObserver : Observer<GenericUIModel> {
    override fun onChanged(value: GenericUIModel) {
        value.freshContent?.let {
        }
    }
}
