/*
 * Holds a user's reading and subscription status parsed by Gson, including a nested Plan object
 * and the list of books read.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches keys exactly, so "ALLOW_READ" must stay uppercase. Unlike the scalar fields, plan
 * and booksRead default to null rather than empty, so callers need null checks even when those
 * keys are omitted.
 */
data class UserStatus(
    @SerializedName("rate_popup_at")
    val ratePopupAt: Int? = 0,
    @SerializedName("free_book")
    val freeBook: Boolean? = false,
    @SerializedName("tariff")
    val tariff: String? = "",
    @SerializedName("plan")
    val plan: Plan? = null,
    @SerializedName("books_read")
    val booksRead: List<String>? = null,
    @SerializedName("num_books_read")
    val numBooksRead: Int? = 0,
    @SerializedName("last_page_read")
    val lastPageRead: String? = "",
    @SerializedName("last_page_num")
    val lastPageNum: Int? = 0,
    @SerializedName("has_validity")
    val hasValidity: Boolean? = false,
    @SerializedName("has_review")
    val hasReview: Boolean? = false,
    @SerializedName("max_reads")
    val maxReads: Int? = 0,
    @SerializedName("ALLOW_READ")
    val allowRead: Boolean? = false,
    @SerializedName("book_rated")
    val bookRated: Boolean? = false
)
