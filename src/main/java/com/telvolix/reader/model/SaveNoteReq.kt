/*
 * Gson request body for creating a note on a book, holding its preview text, location, page, color
 * and comment under snake_case JSON keys.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class SaveNoteReq(
    @SerializedName("book_id")
    var bookId: Int? = 0,

    @SerializedName("preview")
    var preview: String? = "",

    @SerializedName("location")
    var location: String? = "",

    @SerializedName("page_num")
    var pageNum: Int? = 0,

    @SerializedName("color")
    var color: String? = "",

    @SerializedName("comment")
    var comment: String? = ""
)
