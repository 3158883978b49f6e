/*
 * Reads, inserts and deletes rows of three book tables: book, downloaded_book and
 * new_downloaded_book. Download lists are scoped to one userEmail and returned newest rowid first,
 * while every delete works across all users.
 */
package com.telvolix.repo.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telvolix.home.model.Book
import com.telvolix.home.model.DownloadedBook
import com.telvolix.home.model.NewDownloadedBook

@Dao
interface BookDao {
    /**
     * Default conflict strategy aborts, so adding a Book whose key already exists throws instead
     * of being skipped as in addAllBooks.
     */
    @Insert
    suspend fun addBook(book: Book)

    /**
     * IGNORE keeps the existing row untouched when the key is already taken.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addBookToDownload(book: DownloadedBook)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addBookToNewDownload(book: NewDownloadedBook)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addAllBooks(books: List<Book>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addAllBooksToNewDownload(books: List<NewDownloadedBook>)

    @Query("SELECT * FROM book")
    suspend fun getAllBooks(): List<Book>

    @Query("SELECT * FROM downloaded_book WHERE userEmail=:userEmail  ORDER BY rowId DESC")
    suspend fun getAllDownloadBooks(userEmail: String): List<DownloadedBook>

    /**
     * In new_downloaded_book the INTEGER primary key bookRoomId is the rowid, so this sorts by
     * bookRoomId descending.
     */
    @Query("SELECT * FROM new_downloaded_book WHERE userEmail=:userEmail  ORDER BY rowId DESC")
    suspend fun getAllNewDownloadBooks(userEmail: String): List<NewDownloadedBook>

    @Query("DELETE FROM book WHERE id=:id")
    suspend fun deleteBook(id: Int)

    @Query("DELETE FROM book")
    suspend fun deleteAllBooks()


    @Query("DELETE FROM downloaded_book")
    suspend fun deleteAllDownloadedBooks()

    @Query("DELETE FROM new_downloaded_book")
    suspend fun deleteAllNewDownloadedBooks()

    @Query("DELETE FROM downloaded_book WHERE id=:id")
    suspend fun deleteDownloadBook(id: Int)

    /**
     * Matches on id, not bookRoomId, so rows with that id are removed for every userEmail.
     */
    @Query("DELETE FROM new_downloaded_book WHERE id=:id")
    suspend fun deleteNewDownloadBook(id: Int)
}
