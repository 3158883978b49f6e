/*
 * Describes a bookmark to save as JSON: book, title, location string and page number.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class SaveBookmarkReq(
    @SerializedName("book_id") var bookId: Int? = 0,
    @SerializedName("title") var title: String? = "",
    @SerializedName("location") var location: String? = "",
    @SerializedName("page_num") var pageNum: Int? = 0,
)
