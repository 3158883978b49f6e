package com.telvolix.reader

import androidx.lifecycle.Observer
import com.telvolix.model.GenericUIModel

/**
 * Shared singleton holding no state; null updates are ignored.
 */
private object RealTimeReadLogObserver : Observer<GenericUIModel> {
    override fun onChanged(t: GenericUIModel?) {
        t?.freshContent?.let {
        }
    }
}
