/*
 * Retrofit endpoints for the user's library: listing and removing saved books, rating a book and
 * reading back that rating, requesting a zipped book, and loading an author.
 */
package com.telvolix.repo.remote

import com.telvolix.home.model.Author
import com.telvolix.home.model.Book
import com.telvolix.library.model.BookRating
import com.telvolix.library.model.RateBookReq
import com.telvolix.model.DataResp
import com.telvolix.model.ListResp
import com.telvolix.model.MessageResp
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface LibraryApiService {
    @GET("v1/user/library")
    suspend fun getLibraryBooks(): ListResp<Book>

    /**
     * Removes the book by id through an HTTP DELETE that sends no body.
     */
    @DELETE("v1/user/library/{id}")
    suspend fun deleteBookFromLibrary(@Path("id") bookId: Int): MessageResp

    @POST("v1/user/rating")
    suspend fun rateBook(@Body rateBookReq: RateBookReq): MessageResp

    @GET("v1/user/rating/{id}")
    suspend fun getUserRatingForBook(@Path("id") bookId: Int): DataResp<BookRating>

    /**
     * cacheBook and downloadBook take the same id but call different path prefixes. Both get only
     * a MessageResp back.
     */
    @GET("v1/book/zipped/{id}")
    suspend fun cacheBook(@Path("id") bookId: Int): MessageResp

    @GET("v1.0.1/book/zipped/{id}")
    suspend fun downloadBook(@Path("id") bookId: Int): MessageResp

    @GET("v1/author/{id}")
    suspend fun getAuthorById(@Path("id") authorId: Int): DataResp<Author>
}
