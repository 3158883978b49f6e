/*
 * Request body holding one book ID, serialized by Gson as book_id.
 */
package com.telvolix.home.model

import com.google.gson.annotations.SerializedName

data class SaveBookReq(
    @SerializedName("book_id") var bookId : Int? = 0
)
