/*
 * Holds a reading position as a CFI string plus chapter page, book page and percentage counts,
 * each bound by Gson to a snake_case JSON key.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class Location (
    @SerializedName("cfi")
    val cfi: String? = "",
    @SerializedName("chapter_current_page")
    val currentPageInChapter: Int? = 0,
    @SerializedName("chapter_total_pages")
    val chapterTotalPages: Int? = 0,
    @SerializedName("percentage")
    val percentageCompletion: Int? = 0,
    @SerializedName("current_page")
    val currentPage: Int? = 0,
    @SerializedName("total_pages")
    val totalPages: Int? = 0
)
