/*
 * Keeps reader data such as notes, bookmarks, book indexes and read-book records by pairing a
 * local store (readerDao) with a remote API (apiService). Most methods pass straight through to
 * one side or the other. Notes and bookmarks are loaded cache-first: a flow emits the locally
 * stored rows, then fetches from the network, writes the result into the store and emits the store
 * again. If anything fails, the stored rows are emitted once more along with an error.
 */
package com.telvolix.repo

import android.content.Context
import com.telvolix.home.model.UserStatus
import com.telvolix.model.DataResp
import com.telvolix.model.ListUIModel
import com.telvolix.model.MessageResp
import com.telvolix.reader.model.BookIndex
import com.telvolix.reader.model.Bookmark
import com.telvolix.reader.model.DeleteBookmarkReq
import com.telvolix.reader.model.DeleteNoteReq
import com.telvolix.reader.model.Note
import com.telvolix.reader.model.ReadBook
import com.telvolix.reader.model.ReadLogReq
import com.telvolix.reader.model.SaveBookmarkReq
import com.telvolix.reader.model.SaveNoteReq
import com.telvolix.reader.model.UpdateNoteReq
import com.telvolix.repo.local.ReaderDao
import com.telvolix.repo.remote.ReaderApiService
import com.telvolix.util.processNetworkError
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

/**
 * The context is used only to turn a caught throwable into an error value for ListUIModel.
 */
class ReaderRepository(
    private val apiService: ReaderApiService,
    private val readerDao: ReaderDao,
    private val context: Context
) {

    suspend fun saveNoteInDb(note: Note) {
        readerDao.addNote(note)
    }

    suspend fun saveBookmarkInDb(bookmark: Bookmark) {
        readerDao.addBookmark(bookmark)
    }

    suspend fun saveBookIndex(bookIndex: BookIndex) {
        readerDao.saveBookIndex(bookIndex)
    }
    suspend fun getIndexForBook(bookId: Int) : List<BookIndex> {
        return readerDao.getIndexForBook(bookId)

    }

    suspend fun saveReadBook(readBook: ReadBook) {
        readerDao.saveReadBook(readBook)
    }

    suspend fun getReadBookById(bookId: Int): List<ReadBook> {
        return readerDao.getReadBook(bookId)
    }

    /**
     * This is fetched from the network on each call and is never written to the store.
     */
    suspend fun getUserStatus(bookId: Int)  : DataResp<UserStatus> {
        return apiService.getUserStatus(bookId)
    }


    suspend fun deleteReadBookById(bookId: Int) {
        readerDao.deleteReadBookById(bookId)
    }

    /**
     * The collector usually receives two values: the cached notes first, then the notes after the
     * network merge. If the API call or the store throws, catch emits one more cached read, with
     * the error passed in, in place of the failed value.
     */
    fun getNotesForBook(bookId: Int) = flow {
        emit(getNotesForBookInDb(bookId, null))
    }.onCompletion {
        // upon completion of reading from db, read from network
        emit(getNotesForBookApi(bookId))
    }.catch { e ->
        emit(getNotesForBookInDb(bookId, e))
    }


    suspend fun saveNote(saveNoteReq: SaveNoteReq) : DataResp<Note> {
        return apiService.saveNote(saveNoteReq)
    }

    suspend fun saveBookmark(saveBookmarkReq: SaveBookmarkReq) : DataResp<Bookmark> {
        return apiService.saveBookmark(saveBookmarkReq)
    }

    suspend fun deleteNote(deleteNoteReq: DeleteNoteReq) : MessageResp {
        return apiService.deleteNote(deleteNoteReq)
    }

    suspend fun deleteBookmark(deleteBookmarkReq: DeleteBookmarkReq) : MessageResp {
        return apiService.deleteBookmark(deleteBookmarkReq)
    }

    suspend fun deleteBookmarkFromDb(bookmarkId: Int) {
        readerDao.deleteBookmark(bookmarkId)
    }

    suspend fun updateNote(updateNoteReq: UpdateNoteReq) : DataResp<Note> {
        return apiService.updateNote(updateNoteReq)
    }

    /**
     * A null list from the API leaves the store unchanged. Either way the result is re-read from
     * the store, so the caller sees whatever addAllNotes kept, not the raw response.
     */
    private suspend fun getNotesForBookApi(bookId: Int): ListUIModel<Note> {
        val response = apiService.getNotesForBook(bookId)
        response.list?.let { readerDao.addAllNotes(it) }
        return getNotesForBookInDb(bookId, null)
    }

    /**
     * The throwable is null on the normal paths and non-null only from the flow's catch block.
     */
    private suspend fun getNotesForBookInDb(bookId: Int, throwable: Throwable?): ListUIModel<Note> {
        val notes = readerDao.getNotesForBook(bookId)
        val error = processNetworkError(throwable, context)
        return ListUIModel(false, notes, error)
    }

    /**
     * The read log is only sent to the server and nothing is stored locally.
     */
    suspend fun realTimeReadLog(readLogReq: ReadLogReq) : MessageResp {
        return apiService.realTimeReadLog(readLogReq)
    }

    suspend fun deleteNoteFromDb(noteId: Int) {
        readerDao.deleteNote(noteId)
    }

    /**
     * This follows the same emit order as getNotesForBook: cached bookmarks, then bookmarks after
     * the network merge, or a cached read with the error on failure.
     */
    fun getBookmarksForBook(bookId: Int) = flow {
        emit(getBookmarksForBookInDb(bookId, null))
    }.onCompletion {
        // upon completion of reading from db, read from network
        emit(getBookmarksForBookApi(bookId))
    }.catch { e ->
        emit(getBookmarksForBookInDb(bookId, e))
    }

    /**
     * Like getNotesForBookApi, this returns the stored rows after the insert rather than the
     * response list.
     */
    private suspend fun getBookmarksForBookApi(bookId: Int): ListUIModel<Bookmark> {
        val response = apiService.getBookmarksForBook(bookId)
        response.list?.let { readerDao.addAllBookmarks(it) }
        return getBookmarksForBookInDb(bookId, null)
    }

    private suspend fun getBookmarksForBookInDb(bookId: Int, throwable: Throwable?): ListUIModel<Bookmark> {
        val bookmarks = readerDao.getBookmarksForBook(bookId)
        val error = processNetworkError(throwable, context)
        return ListUIModel(false, bookmarks, error)
    }
}
