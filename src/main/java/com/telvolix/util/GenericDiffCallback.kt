/*
 * Treats items as the same only when they are equal, so any change in content shows up as a
 * removal plus an insertion.
 */
package com.telvolix.util

import androidx.recyclerview.widget.DiffUtil

class GenericDiffCallback<T> : DiffUtil.ItemCallback<T>() {

    override fun areItemsTheSame(
        oldItem: T & Any,
        newItem: T & Any
    ): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: T & Any,
        newItem: T & Any
    ): Boolean {
        return oldItem == newItem
    }
}
