/*
 * Carries the loading flag, a list of T and an error.
 */
package com.telvolix.model

data class ListUIModel<T>(
    var isLoading: Boolean = false,
    var list: List<T>? = null,
    var error: String? = "",
) {
    private var contentUsed: Boolean = false
    /**
     * The first read returns a copy and sets contentUsed, so every later read returns null.
     */
    val freshContent: ListUIModel<T>? get() {
        if (!contentUsed) {
            contentUsed = true
            return ListUIModel(isLoading, list, error)
        }
        return null
    }
}
