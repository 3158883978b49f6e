/*
 * Gson model for a titled group of books, read from the JSON keys "title" and "data".
 */
package com.telvolix.explore.model

import com.telvolix.home.model.Book
import com.google.gson.annotations.SerializedName

data class BooksInSection(

	@field:SerializedName("title")
	val title: String? = "",

	@field:SerializedName("data")
	val books: List<Book>? = null,

	)
