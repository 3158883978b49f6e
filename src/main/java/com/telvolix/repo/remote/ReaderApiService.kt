/*
 * Retrofit endpoints that sync reading activity with the server: the user's status for a book,
 * live read logs, and create, list and delete calls for bookmarks and notes, plus note updates.
 * The saves return the stored item as the same Bookmark and Note types that ReaderDao keeps
 * locally.
 */
package com.telvolix.repo.remote

import com.telvolix.home.model.UserStatus
import com.telvolix.model.DataResp
import com.telvolix.model.ListResp
import com.telvolix.model.MessageResp
import com.telvolix.reader.model.Bookmark
import com.telvolix.reader.model.DeleteBookmarkReq
import com.telvolix.reader.model.DeleteNoteReq
import com.telvolix.reader.model.Note
import com.telvolix.reader.model.ReadLogReq
import com.telvolix.reader.model.SaveBookmarkReq
import com.telvolix.reader.model.SaveNoteReq
import com.telvolix.reader.model.UpdateNoteReq
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ReaderApiService {

    @GET("v1/user/status/{bookId}")
    suspend fun getUserStatus(@Path("bookId") bookId: Int): DataResp<UserStatus>

    @POST("v1/book/read")
    suspend fun realTimeReadLog(@Body readLogReq: ReadLogReq): MessageResp

    @POST("v1/book/bookmark")
    suspend fun saveBookmark(@Body saveBookmarkReq: SaveBookmarkReq):DataResp<Bookmark>

    @GET("v1/book/bookmark/{id}")
    suspend fun getBookmarksForBook(@Path("id") bookId: Int): ListResp<Bookmark>

    @HTTP(method = "DELETE", path = "v1/book/bookmark", hasBody = true)
    suspend fun deleteBookmark(@Body deleteBookmarkReq: DeleteBookmarkReq): MessageResp


    @POST("v1/book/note")
    suspend fun saveNote(@Body saveNoteReq: SaveNoteReq) : DataResp<Note>

    @PUT("v1/book/note")
    suspend fun updateNote(@Body updateNoteReq: UpdateNoteReq) : DataResp<Note>

    @GET("v1/book/note/{id}")
    suspend fun getNotesForBook(@Path("id") bookId: Int): ListResp<Note>

    /**
     * Uses the same body-carrying DELETE form as deleteBookmark.
     */
    @HTTP(method = "DELETE", path = "v1/book/note", hasBody = true)
    suspend fun deleteNote(@Body deleteNoteReq: DeleteNoteReq):MessageResp

}
