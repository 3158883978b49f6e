/*
 * Retrofit endpoints for the home and book-detail flows: app update and rating checks, home
 * sections, single books and their genres, author and related-book lists, the user's plan and
 * billing, banner click logging, and saving a book to the library. Each call is a suspend
 * function, so it must run in a coroutine. A non-2xx reply surfaces as an exception rather than a
 * value.
 */
package com.telvolix.repo.remote

import com.telvolix.explore.model.BooksInSection
import com.telvolix.home.model.AppRatingReq
import com.telvolix.home.model.AppRatingResp
import com.telvolix.home.model.AppUpdateResp
import com.telvolix.home.model.BannerClickReq
import com.telvolix.home.model.BillResp
import com.telvolix.home.model.Book
import com.telvolix.home.model.SaveBookReq
import com.telvolix.home.model.SectionResp
import com.telvolix.home.model.UserPlanResp
import com.telvolix.model.DataResp
import com.telvolix.model.ListResp
import com.telvolix.model.MessageResp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface HomeApiService {
    /**
     * The type query is fixed inside the path string, so every call asks for the same update type.
     */
    @GET("v1/app/update/?type=APP_UPDATE")
    suspend fun getAppUpdate(): DataResp<AppUpdateResp>

    /**
     * This path uses a different version prefix from the other paths in this interface.
     */
    @GET("v1.1.0/book/sections")
    suspend fun getHomePageInfo(): DataResp<SectionResp>

    @GET("v1/book/genre/{id}")
    suspend fun getBookGenres(@Path("id") bookId: Int): ListResp<String>

    @GET("v1/book/{id}")
    suspend fun getBookById(@Path("id") bookId: String): DataResp<Book>

    @GET("v1/apprating")
    suspend fun getAppRated(): DataResp<AppRatingResp>

    @POST("v1/apprating")
    suspend fun setAppRated(@Body appRatingReq: AppRatingReq): MessageResp

    @GET("v1/book/section/{id}")
    suspend fun getSectionBySectionId(@Path("id") sectionId: String): ListResp<Book>

    @GET("v1/interest/subtype/{id}")
    suspend fun getBooksInSection(@Path("id") sectionId: Int): DataResp<BooksInSection>

    @GET("v1/author/books/{id}")
    suspend fun getBooksByAuthor(@Path("id") authorId: Int): ListResp<Book>

    /**
     * The author id goes in the path and book_id goes in the query. For example, authorId 7 with
     * bookId 42 requests v1/author/relatedbooks/7?book_id=42.
     */
    @GET("v1/author/relatedbooks/{id}")
    suspend fun getAuthorBooksExceptBook(
        @Path("id") authorId: Int,
        @Query("book_id") bookId: Int
    ): ListResp<Book>

    @GET("v1/book/related/{id}")
    suspend fun getRelatedBooks(@Path("id") bookId: Int): ListResp<Book>

    @GET("v1/user/plan")
    suspend fun getUserPlan(): DataResp<UserPlanResp>

    @GET("v1/user/subscribe")
    suspend fun subscribeDownload(): MessageResp

    @GET("v1/user/bill")
    suspend fun billUser(): DataResp<BillResp>

    /**
     * Returns Unit, so the body of a successful reply is ignored.
     */
    @POST("v1/banner/click")
    suspend fun bannerClick(@Body req: BannerClickReq)

    @POST("v1/user/library")
    suspend fun saveBookToLibrary(@Body req: SaveBookReq): MessageResp
}
