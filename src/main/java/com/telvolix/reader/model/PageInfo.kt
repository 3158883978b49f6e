/*
 * Holds a reading-position snapshot read from JSON, with each property bound to a snake_case key;
 * the nullable types let an explicit JSON null replace the defaults.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

/**
 * Keys and property names differ, for example current_page_num maps to currentPage.
 */
data class PageInfo(
    @SerializedName("cfi") val cfi: String? = "",
    @SerializedName("chapter_title") val chapterTitle: String? = "",
    @SerializedName("next_chapter_title") val nextChapterTitle: String? = "",
    @SerializedName("prev_chapter_title") val prevChapterTitle: String? = "",

    @SerializedName("chapter_current_page") val currentPageInChapter: Int? = 0,
    @SerializedName("chapter_total_pages") val chapterTotalPages: Int? = 0,
    @SerializedName("percentage") val percentageCompletion: Int? = 0,
    @SerializedName("current_page_num") val currentPage: Int? = 0,
    @SerializedName("total_page_num") val totalPages: Int? = 0
)
