/*
 * Gson model of a search answer: whether anything matched, and the matching books.
 */
package com.telvolix.explore.model

import com.telvolix.home.model.Book
import com.google.gson.annotations.SerializedName

data class SearchResp(

	@field:SerializedName("found")
	val found: Boolean? = false,

	@field:SerializedName("result")
	val result: List<Book>? = null
)
