/*
 * Carries a book's reading progress to be sent as JSON, each property under its snake_case key.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class ReadLogReq(
    @SerializedName("book_id") var bookId: Int? = 0,
    @SerializedName("cfi") var cfi: String? = "",
    @SerializedName("percentage") var percentage: Int? = 0,
    @SerializedName("page_num") var pageNum: Int? = 0,
    @SerializedName("total_pages") var totalPages: Int? = 0,
)
