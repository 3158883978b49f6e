/*
 * Carries the loading flag, data and error for one value of type T.
 */
package com.telvolix.model

data class DataUIModel<T>(
    var isLoading: Boolean = false,
    var data: T? = null,
    var error: String? = "",
) {
    private var contentUsed: Boolean = false
    /**
     * The first read returns a copy and sets contentUsed, so every later read returns null.
     */
    val freshContent: DataUIModel<T>? get() {
        if (!contentUsed) {
            contentUsed = true
            return DataUIModel(isLoading, data, error)
        }
        return null
    }
}
