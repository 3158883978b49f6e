package com.telvolix.reader

import androidx.lifecycle.Observer
import com.telvolix.model.GenericUIModel

/**
 * Shared stateless singleton; null updates are skipped.
 */
private object SaveBookIndexObserver : Observer<GenericUIModel> {
    override fun onChanged(t: GenericUIModel?) {
        t?.apply {
            freshContent?.let {
                message?.apply {
                }
            }
        }
    }
}
