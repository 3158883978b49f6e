/*
 * Observer of GenericUIModel updates. On each change it reads freshContent and, only when that is
 * non-null, also reads the model's message.
 */
package com.telvolix.reader

import androidx.lifecycle.Observer
import com.telvolix.model.GenericUIModel

/**
 * Shared stateless singleton.
 */
private object SaveBookIndexObserver : Observer<GenericUIModel> {
    override fun onChanged(value: GenericUIModel) {
        value.apply {
            freshContent?.let {
                message?.apply {
                }
            }
        }
    }
}
