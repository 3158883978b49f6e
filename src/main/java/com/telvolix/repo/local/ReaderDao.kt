/*
 * Room data access for the reader's local state: a per-book index and read record, plus bookmarks
 * and notes keyed by book. Every insert uses REPLACE, so saving a row whose primary key already
 * exists overwrites it. Every lookup returns a list, which is empty when nothing matches.
 * emptyReaderDao clears the read-book, note and bookmark tables in that order.
 */
package com.telvolix.repo.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telvolix.reader.model.BookIndex
import com.telvolix.reader.model.Bookmark
import com.telvolix.reader.model.Note
import com.telvolix.reader.model.ReadBook

@Dao
interface ReaderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveBookIndex(bookIndex: BookIndex)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveReadBook(readBook: ReadBook)

    @Query("SELECT * FROM BookIndex Where id=:bookId")
    suspend fun getIndexForBook(bookId: Int): List<BookIndex>

    @Query("SELECT * FROM ReadBook Where id=:bookId")
    suspend fun getReadBook(bookId: Int): List<ReadBook>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addBookmark(bookmark: Bookmark)

    /**
     * Inserts the whole list in one call. Rows in the list that share a key replace one another,
     * so the one written last is the one kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addAllBookmarks(bookmarks: List<Bookmark>)

    @Query("SELECT * FROM bookmark Where book_id=:bookId")
    suspend fun getBookmarksForBook(bookId: Int): List<Bookmark>

    @Query("DELETE FROM ReadBook Where id=:bookId")
    suspend fun deleteReadBookById(bookId: Int)

    @Query("DELETE FROM bookmark Where bookmark_id=:id")
    suspend fun deleteBookmark(id: Int)

    @Query("DELETE FROM ReadBook")
    suspend fun deleteAllReadBooks()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addNote(note: Note)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addAllNotes(notes: List<Note>)

    @Query("SELECT * FROM note Where book_id=:bookId")
    suspend fun getNotesForBook(bookId: Int): List<Note>

    @Query("DELETE FROM note Where note_id=:id")
    suspend fun deleteNote(id: Int)

    @Query("DELETE FROM note")
    suspend fun deleteAllNotes()

    @Query("DELETE FROM bookmark")
    suspend fun deleteAllBookmarks()

    suspend fun emptyReaderDao(){
        deleteAllReadBooks()
        deleteAllNotes()
        deleteAllBookmarks()
    }

}
