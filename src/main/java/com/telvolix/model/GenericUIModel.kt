/*
 * Carries the loading flag, a message and an error for one outcome.
 */
package com.telvolix.model

data class GenericUIModel(
    var isLoading: Boolean = false,
    var message: String? = "",
    var error: String? = "",
) {
    private var contentUsed: Boolean = false
    /**
     * The first read returns a copy and sets contentUsed, so every later read returns null.
     */
    val freshContent: GenericUIModel? get() {
        if (!contentUsed) {
            contentUsed = true
            return GenericUIModel(isLoading, message, error)
        }
        return null
    }
}
