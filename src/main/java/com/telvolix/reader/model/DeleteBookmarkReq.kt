/*
 * Gson maps this book_id integer and location string, defaulting to 0 and empty.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class DeleteBookmarkReq(
    @SerializedName("book_id")
    var bookId: Int? = 0,
    @SerializedName("location")
    var location: String? = "",
)
