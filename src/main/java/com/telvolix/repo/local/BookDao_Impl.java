/*
 * Stores and loads three book record shapes through Room on SQLite: Book in the book table,
 * DownloadedBook in downloaded_book and NewDownloadedBook in new_downloaded_book. The constructor
 * prepares, against one RoomDatabase, an insert adapter and reusable delete statements for each
 * table. Every public method goes through CoroutinesRoom.execute, so callers see Kotlin suspend
 * functions. Writes bind each field to a numbered placeholder inside a transaction that commits
 * only if no exception is thrown. Reads run a select, find columns by name and rebuild one object
 * per row, and the two download tables are filtered by userEmail.
 */
package com.telvolix.repo.local;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telvolix.home.model.Book;
import com.telvolix.home.model.DownloadedBook;
import com.telvolix.home.model.NewDownloadedBook;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements BookDao against one RoomDatabase. Each write method pairs an insert adapter or shared
 * statement with an explicit transaction, and each read method pairs a pooled query with a cursor
 * loop. The fields below hold statements tied to the database passed to the constructor, so an
 * instance only works with that database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDao_Impl implements BookDao {
  // Database that every adapter, shared statement and query here is created against. Transactions
  // are begun and ended on it directly, and it is the handle passed to CoroutinesRoom.execute and
  // DBUtil.query.
  private final RoomDatabase __db;

  // Writes Book objects into the book table with INSERT OR REPLACE. Its insert accepts either one
  // object or a list, and for a list it binds and executes the same compiled statement once per
  // element.
  private final EntityInsertionAdapter<Book> __insertionAdapterOfBook;

  // Same role for DownloadedBook and the downloaded_book table, whose statement carries one extra
  // column, userEmail, at the end.
  private final EntityInsertionAdapter<DownloadedBook> __insertionAdapterOfDownloadedBook;

  // Same role for NewDownloadedBook and new_downloaded_book. Its statement puts bookRoomId first,
  // so every other field sits one placeholder later than in the book table.
  private final EntityInsertionAdapter<NewDownloadedBook> __insertionAdapterOfNewDownloadedBook;

  // Reusable single-parameter DELETE statements, one per table, that remove rows matching an id.
  // Each is acquired for one call and released afterwards so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBook;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDownloadBook;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNewDownloadBook;

  // Parameterless statements that empty a whole table, one per table, shared across calls in the
  // same way as the delete-by-id ones.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBooks;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDownloadedBooks;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllNewDownloadedBooks;

  // Prepares objects only. Each adapter and SharedSQLiteStatement gets its SQL through
  // createQuery, and that SQL is compiled when a statement is first acquired, not while this
  // constructor runs.
  public BookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBook = new EntityInsertionAdapter<Book>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that collides with an existing one on a unique constraint,
        // such as the primary key, replaces the old row instead of failing. Re-adding a book with
        // the same key therefore overwrites every column. The thirty placeholders are filled by
        // bind below in exactly this column order.
        return "INSERT OR REPLACE INTO `book` (`id`,`name`,`attachment`,`logo`,`filetype`,`type`,`numPage`,`category`,`tariff`,`timesRead`,`author`,`authorId`,`description`,`rating`,`publisher`,`isRecommended`,`isFree`,`createdAt`,`specificBisacCode`,`relatedBisacCode`,`publishedDate`,`bookClassification`,`contentRatings`,`thumbnail`,`opfPath`,`shareUrl`,`rateUserCount`,`downloaded`,`addedToLibrary`,`authorBook`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 30 from the Book getters. Numbers go through bindLong and text
      // through bindString, and boxed fields become SQL NULL when null. Any change to the column
      // list above must be mirrored here position by position.
      @Override
      public void bind(SupportSQLiteStatement stmt, Book value) {
        // Each nullable field needs this null test because unboxing a null Integer for bindLong
        // would throw. An id of null is stored as NULL, and an id of 42 as the integer 42.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAttachment() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAttachment());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLogo());
        }
        if (value.getFiletype() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFiletype());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
        if (value.getNumPage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getNumPage());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCategory());
        }
        if (value.getTariff() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTariff());
        }
        if (value.getTimesRead() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getTimesRead());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAuthor());
        }
        if (value.getAuthorId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAuthorId());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDescription());
        }
        if (value.getRating() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRating());
        }
        if (value.getPublisher() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPublisher());
        }
        // A nullable Boolean is stored as an integer with three states: null stays NULL, true
        // becomes 1 and false becomes 0. For example, isRecommended = false binds 0 at position
        // 16. The readers below turn these values back with the same mapping.
        final Integer _tmp;
        if (value.isRecommended() == null) {
          _tmp = null;
        } else {
          _tmp = value.isRecommended() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp);
        }
        final Integer _tmp_1;
        if (value.isFree() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isFree() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_1);
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCreatedAt());
        }
        if (value.getSpecificBisacCode() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSpecificBisacCode());
        }
        if (value.getRelatedBisacCode() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getRelatedBisacCode());
        }
        if (value.getPublishedDate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPublishedDate());
        }
        if (value.getBookClassification() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getBookClassification());
        }
        if (value.getContentRatings() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getContentRatings());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getThumbnail());
        }
        if (value.getOpfPath() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getOpfPath());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getShareUrl());
        }
        if (value.getRateUserCount() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getRateUserCount());
        }
        // downloaded, addedToLibrary and authorBook are primitive booleans with no null case, so
        // they are always bound as 1 or 0 at positions 28 to 30.
        final int _tmp_2 = value.getDownloaded() ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
        final int _tmp_3 = value.getAddedToLibrary() ? 1 : 0;
        stmt.bindLong(29, _tmp_3);
        final int _tmp_4 = value.getAuthorBook() ? 1 : 0;
        stmt.bindLong(30, _tmp_4);
      }
    };
    // Adapter for downloaded_book, built the same way as the book adapter.
    this.__insertionAdapterOfDownloadedBook = new EntityInsertionAdapter<DownloadedBook>(__db) {
      @Override
      public String createQuery() {
        // Same column list as the book table plus userEmail as the thirty-first column. A conflict
        // on a unique key replaces the older row, as it does for book.
        return "INSERT OR REPLACE INTO `downloaded_book` (`id`,`name`,`attachment`,`logo`,`filetype`,`type`,`numPage`,`category`,`tariff`,`timesRead`,`author`,`authorId`,`description`,`rating`,`publisher`,`isRecommended`,`isFree`,`createdAt`,`specificBisacCode`,`relatedBisacCode`,`publishedDate`,`bookClassification`,`contentRatings`,`thumbnail`,`opfPath`,`shareUrl`,`rateUserCount`,`downloaded`,`addedToLibrary`,`authorBook`,`userEmail`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Mirrors the book binder for positions 1 to 30, then adds userEmail at 31.
      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadedBook value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAttachment() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAttachment());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLogo());
        }
        if (value.getFiletype() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFiletype());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
        if (value.getNumPage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getNumPage());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCategory());
        }
        if (value.getTariff() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTariff());
        }
        if (value.getTimesRead() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getTimesRead());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAuthor());
        }
        if (value.getAuthorId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAuthorId());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDescription());
        }
        if (value.getRating() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRating());
        }
        if (value.getPublisher() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPublisher());
        }
        final Integer _tmp;
        if (value.isRecommended() == null) {
          _tmp = null;
        } else {
          _tmp = value.isRecommended() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp);
        }
        final Integer _tmp_1;
        if (value.isFree() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isFree() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_1);
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCreatedAt());
        }
        if (value.getSpecificBisacCode() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSpecificBisacCode());
        }
        if (value.getRelatedBisacCode() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getRelatedBisacCode());
        }
        if (value.getPublishedDate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPublishedDate());
        }
        if (value.getBookClassification() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getBookClassification());
        }
        if (value.getContentRatings() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getContentRatings());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getThumbnail());
        }
        if (value.getOpfPath() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getOpfPath());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getShareUrl());
        }
        if (value.getRateUserCount() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getRateUserCount());
        }
        final int _tmp_2 = value.getDownloaded() ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
        final int _tmp_3 = value.getAddedToLibrary() ? 1 : 0;
        stmt.bindLong(29, _tmp_3);
        final int _tmp_4 = value.getAuthorBook() ? 1 : 0;
        stmt.bindLong(30, _tmp_4);
        // getAllDownloadBooks filters on this column. A row stored with NULL here can never be
        // returned by that query, because userEmail = ? never matches NULL in SQL.
        if (value.getUserEmail() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getUserEmail());
        }
      }
    };
    // Adapter for new_downloaded_book. Its insert differs from the other two by the leading
    // bookRoomId column and the nullif around its placeholder.
    this.__insertionAdapterOfNewDownloadedBook = new EntityInsertionAdapter<NewDownloadedBook>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound bookRoomId of 0 into NULL before it reaches the column, while
        // any other value, such as 12, is stored unchanged. The remaining thirty-one placeholders
        // follow the downloaded_book order, shifted by one.
        return "INSERT OR REPLACE INTO `new_downloaded_book` (`bookRoomId`,`id`,`name`,`attachment`,`logo`,`filetype`,`type`,`numPage`,`category`,`tariff`,`timesRead`,`author`,`authorId`,`description`,`rating`,`publisher`,`isRecommended`,`isFree`,`createdAt`,`specificBisacCode`,`relatedBisacCode`,`publishedDate`,`bookClassification`,`contentRatings`,`thumbnail`,`opfPath`,`shareUrl`,`rateUserCount`,`downloaded`,`addedToLibrary`,`authorBook`,`userEmail`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewDownloadedBook value) {
        // bookRoomId is a primitive int, so it is bound without a null test. A value of 0 ends up
        // as NULL in the column through the nullif in the query.
        stmt.bindLong(1, value.getBookRoomId());
        // From here every position is one higher than in the other two binders: id is 2, name is
        // 3, and so on up to userEmail at 32.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getAttachment() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAttachment());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogo());
        }
        if (value.getFiletype() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFiletype());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        if (value.getNumPage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getNumPage());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCategory());
        }
        if (value.getTariff() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTariff());
        }
        if (value.getTimesRead() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getTimesRead());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAuthor());
        }
        if (value.getAuthorId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getAuthorId());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDescription());
        }
        if (value.getRating() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRating());
        }
        if (value.getPublisher() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPublisher());
        }
        final Integer _tmp;
        if (value.isRecommended() == null) {
          _tmp = null;
        } else {
          _tmp = value.isRecommended() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp);
        }
        final Integer _tmp_1;
        if (value.isFree() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isFree() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp_1);
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCreatedAt());
        }
        if (value.getSpecificBisacCode() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getSpecificBisacCode());
        }
        if (value.getRelatedBisacCode() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getRelatedBisacCode());
        }
        if (value.getPublishedDate() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPublishedDate());
        }
        if (value.getBookClassification() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getBookClassification());
        }
        if (value.getContentRatings() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getContentRatings());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getThumbnail());
        }
        if (value.getOpfPath() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getOpfPath());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getShareUrl());
        }
        if (value.getRateUserCount() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getRateUserCount());
        }
        // The three primitive flags land at 29 to 31 here, not at 28 to 30 as in the other tables,
        // because bookRoomId comes first.
        final int _tmp_2 = value.getDownloaded() ? 1 : 0;
        stmt.bindLong(29, _tmp_2);
        final int _tmp_3 = value.getAddedToLibrary() ? 1 : 0;
        stmt.bindLong(30, _tmp_3);
        final int _tmp_4 = value.getAuthorBook() ? 1 : 0;
        stmt.bindLong(31, _tmp_4);
        if (value.getUserEmail() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getUserEmail());
        }
      }
    };
    // Each createQuery here supplies the SQL that its shared statement compiles the first time it
    // is acquired.
    this.__preparedStmtOfDeleteBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in book whose id equals the bound value. An id with no matching row
        // deletes nothing and raises no error.
        final String _query = "delete from book where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDownloadBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from downloaded_book where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNewDownloadBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on id, not on bookRoomId. Every new_downloaded_book row carrying that id is
        // removed, whatever its bookRoomId or userEmail.
        final String _query = "delete from new_downloaded_book where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllBooks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this clears the whole book table. The download tables have their own
        // clear statements below and are not affected.
        final String _query = "DELETE FROM book";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDownloadedBooks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM downloaded_book";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllNewDownloadedBooks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM new_downloaded_book";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction, so either every book is written or, if any insert
  // throws, none is. An empty list commits an empty transaction and changes nothing. Passing true
  // to CoroutinesRoom.execute asks Room to run the callable the way it runs transactional work.
  @Override
  public Object addAllBooks(final List<Book> books, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The order is begin, mark successful, end. endTransaction commits only if
        // setTransactionSuccessful was reached, so an exception thrown by insert rolls back every
        // row written so far.
        __db.beginTransaction();
        try {
          // The adapter binds and executes one row at a time. With INSERT OR REPLACE, if two books
          // in the list share a key, only the later one stays stored.
          __insertionAdapterOfBook.insert(books);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on both success and failure, so the transaction opened above is always closed,
          // whether it commits or rolls back.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The Object return and the Continuation parameter are how a Kotlin suspend function appears to
  // Java callers. The value is either the result, here Unit, or Kotlin's marker that the call
  // suspended and will resume the continuation later.
  @Override
  public Object addBook(final Book book, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Inserts a single object under the same replace-on-conflict rule as the list version.
          __insertionAdapterOfBook.insert(book);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Writes one DownloadedBook into downloaded_book inside its own transaction. The userEmail it
  // carries decides which getAllDownloadBooks calls will return it.
  @Override
  public Object addBookToDownload(final DownloadedBook book,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDownloadedBook.insert(book);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Writes one NewDownloadedBook. A bookRoomId of 0 stores NULL in that column. A non-zero
  // bookRoomId that collides with an existing unique key replaces that row.
  @Override
  public Object addBookToNewDownload(final NewDownloadedBook book,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfNewDownloadedBook.insert(book);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Batch form of addBookToNewDownload in which every item shares one transaction. If the third of
  // five items fails, none of the five is stored.
  @Override
  public Object addAllBooksToNewDownload(final List<NewDownloadedBook> books,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfNewDownloadedBook.insert(books);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Deletes from book by id using the shared statement. The id is bound before the transaction
  // starts, and the statement is released only after the transaction ends, so no other caller can
  // rebind it while this delete runs.
  @Override
  public Object deleteBook(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands out the cached compiled statement when it is free, or a fresh one when
        // another call holds it. Concurrent deletes therefore do not overwrite each other's
        // binding.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBook.acquire();
        int _argIndex = 1;
        // The int id widens to long for bindLong. Placeholder numbering starts at 1.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows removed, but that number is dropped
          // here, so callers cannot tell a deleted row from a missing one.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction in the same finally block, so the statement goes back
          // for reuse even when the delete throws.
          __preparedStmtOfDeleteBook.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same pattern as deleteBook, applied to downloaded_book. The match is on id alone, so copies of
  // the book saved under different userEmail values are all removed.
  @Override
  public Object deleteDownloadBook(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDownloadBook.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteDownloadBook.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same acquire, bind, transaction and release sequence as deleteBook, applied to
  // new_downloaded_book.
  @Override
  public Object deleteNewDownloadBook(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNewDownloadBook.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteNewDownloadBook.release(_stmt);
        }
      }
    }, continuation);
  }

  // Empties the book table with one statement inside a transaction. There are no parameters to
  // bind, so the statement runs straight after acquire.
  @Override
  public Object deleteAllBooks(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBooks.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllBooks.release(_stmt);
        }
      }
    }, continuation);
  }

  // Clears downloaded_book for every user at once, not only the rows of one userEmail.
  @Override
  public Object deleteAllDownloadedBooks(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDownloadedBooks.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllDownloadedBooks.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same as deleteAllDownloadedBooks, but for new_downloaded_book. The rows of all users are
  // removed.
  @Override
  public Object deleteAllNewDownloadedBooks(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNewDownloadedBooks.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllNewDownloadedBooks.release(_stmt);
        }
      }
    }, continuation);
  }

  // Loads every row of book with no filter and no ordering clause, so the list follows whatever
  // order SQLite returns. The query object is taken from Room's pool before the callable runs and
  // goes back to the pool in the finally block below. An empty table yields an empty list, not
  // null.
  @Override
  public Object getAllBooks(final Continuation<? super List<Book>> continuation) {
    final String _sql = "select * from book";
    // The second argument is the number of placeholders the query needs, zero here. The pool uses
    // it to hand out a statement with room for that many arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means this is a plain read that does not run under a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<Book>>() {
      @Override
      public List<Book> call() throws Exception {
        // Runs the select on the database. false skips Room's option of copying the cursor into
        // memory. The null cancellation signal means nothing can abort the query once it has
        // started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name because select * does not fix their order. If the table
          // lacks any of these columns, getColumnIndexOrThrow throws and the read fails before any
          // row is built.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfFiletype = CursorUtil.getColumnIndexOrThrow(_cursor, "filetype");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNumPage = CursorUtil.getColumnIndexOrThrow(_cursor, "numPage");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfTariff = CursorUtil.getColumnIndexOrThrow(_cursor, "tariff");
          final int _cursorIndexOfTimesRead = CursorUtil.getColumnIndexOrThrow(_cursor, "timesRead");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfAuthorId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
          final int _cursorIndexOfIsRecommended = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommended");
          final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSpecificBisacCode = CursorUtil.getColumnIndexOrThrow(_cursor, "specificBisacCode");
          final int _cursorIndexOfRelatedBisacCode = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedBisacCode");
          final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
          final int _cursorIndexOfBookClassification = CursorUtil.getColumnIndexOrThrow(_cursor, "bookClassification");
          final int _cursorIndexOfContentRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "contentRatings");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfOpfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "opfPath");
          final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
          final int _cursorIndexOfRateUserCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rateUserCount");
          final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
          final int _cursorIndexOfAddedToLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "addedToLibrary");
          final int _cursorIndexOfAuthorBook = CursorUtil.getColumnIndexOrThrow(_cursor, "authorBook");
          // getCount only sizes the list up front. Rows are still added one by one in the loop.
          final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Book _item;
            final Integer _tmpId;
            // Integer fields test isNull first because getInt on a NULL column yields 0. Without
            // the test, a missing id could not be told apart from id 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            // Text columns need no test, because getString already returns null for a NULL column
            // and that value flows straight into the constructor.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAttachment;
            _tmpAttachment = _cursor.getString(_cursorIndexOfAttachment);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final String _tmpFiletype;
            _tmpFiletype = _cursor.getString(_cursorIndexOfFiletype);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final Integer _tmpNumPage;
            if (_cursor.isNull(_cursorIndexOfNumPage)) {
              _tmpNumPage = null;
            } else {
              _tmpNumPage = _cursor.getInt(_cursorIndexOfNumPage);
            }
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpTariff;
            _tmpTariff = _cursor.getString(_cursorIndexOfTariff);
            final Integer _tmpTimesRead;
            if (_cursor.isNull(_cursorIndexOfTimesRead)) {
              _tmpTimesRead = null;
            } else {
              _tmpTimesRead = _cursor.getInt(_cursorIndexOfTimesRead);
            }
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            final Integer _tmpAuthorId;
            if (_cursor.isNull(_cursorIndexOfAuthorId)) {
              _tmpAuthorId = null;
            } else {
              _tmpAuthorId = _cursor.getInt(_cursorIndexOfAuthorId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpRating;
            _tmpRating = _cursor.getString(_cursorIndexOfRating);
            final String _tmpPublisher;
            _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
            final Boolean _tmpIsRecommended;
            final Integer _tmp;
            // Reverses the binder's three-state mapping: NULL gives null, 0 gives false, and any
            // other integer gives true. A stored 1, or even a 2, therefore reads back as true.
            if (_cursor.isNull(_cursorIndexOfIsRecommended)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecommended);
            }
            if (_tmp == null) {
              _tmpIsRecommended = null;
            } else {
              _tmpIsRecommended = _tmp != 0;
            }
            final Boolean _tmpIsFree;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsFree)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFree);
            }
            if (_tmp_1 == null) {
              _tmpIsFree = null;
            } else {
              _tmpIsFree = _tmp_1 != 0;
            }
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpSpecificBisacCode;
            _tmpSpecificBisacCode = _cursor.getString(_cursorIndexOfSpecificBisacCode);
            final String _tmpRelatedBisacCode;
            _tmpRelatedBisacCode = _cursor.getString(_cursorIndexOfRelatedBisacCode);
            final String _tmpPublishedDate;
            _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
            final String _tmpBookClassification;
            _tmpBookClassification = _cursor.getString(_cursorIndexOfBookClassification);
            final String _tmpContentRatings;
            _tmpContentRatings = _cursor.getString(_cursorIndexOfContentRatings);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            final String _tmpOpfPath;
            _tmpOpfPath = _cursor.getString(_cursorIndexOfOpfPath);
            final String _tmpShareUrl;
            _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
            final Integer _tmpRateUserCount;
            if (_cursor.isNull(_cursorIndexOfRateUserCount)) {
              _tmpRateUserCount = null;
            } else {
              _tmpRateUserCount = _cursor.getInt(_cursorIndexOfRateUserCount);
            }
            final boolean _tmpDownloaded;
            final int _tmp_2;
            // The primitive flags have no null path. A NULL in this column would read as 0 and
            // therefore as false.
            _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
            _tmpDownloaded = _tmp_2 != 0;
            final boolean _tmpAddedToLibrary;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAddedToLibrary);
            _tmpAddedToLibrary = _tmp_3 != 0;
            final boolean _tmpAuthorBook;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAuthorBook);
            _tmpAuthorBook = _tmp_4 != 0;
            // The arguments are positional and must match Book's constructor order exactly. If two
            // neighbouring String arguments were swapped here, the code would still compile and
            // each field would silently load the other's value.
            _item = new Book(_tmpId,_tmpName,_tmpAttachment,_tmpLogo,_tmpFiletype,_tmpType,_tmpNumPage,_tmpCategory,_tmpTariff,_tmpTimesRead,_tmpAuthor,_tmpAuthorId,_tmpDescription,_tmpRating,_tmpPublisher,_tmpIsRecommended,_tmpIsFree,_tmpCreatedAt,_tmpSpecificBisacCode,_tmpRelatedBisacCode,_tmpPublishedDate,_tmpBookClassification,_tmpContentRatings,_tmpThumbnail,_tmpOpfPath,_tmpShareUrl,_tmpRateUserCount,_tmpDownloaded,_tmpAddedToLibrary,_tmpAuthorBook);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released whether the loop finishes or
          // throws. After release, this method must not use the query again.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the downloaded_book rows whose userEmail equals the argument. It builds DownloadedBook
  // objects the same way getAllBooks builds Book objects, with userEmail read as an extra last
  // field.
  @Override
  public Object getAllDownloadBooks(final String userEmail,
      final Continuation<? super List<DownloadedBook>> continuation) {
    final String _sql = "select * from downloaded_book where userEmail=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null email is bound as NULL. Because userEmail = NULL is never true in SQL, such a call
    // returns an empty list rather than the rows whose userEmail is NULL.
    if (userEmail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userEmail);
    }
    // Binding happens on the calling thread before execute, so the callable only runs a query that
    // is already bound.
    return CoroutinesRoom.execute(__db, false, new Callable<List<DownloadedBook>>() {
      @Override
      public List<DownloadedBook> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfFiletype = CursorUtil.getColumnIndexOrThrow(_cursor, "filetype");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNumPage = CursorUtil.getColumnIndexOrThrow(_cursor, "numPage");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfTariff = CursorUtil.getColumnIndexOrThrow(_cursor, "tariff");
          final int _cursorIndexOfTimesRead = CursorUtil.getColumnIndexOrThrow(_cursor, "timesRead");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfAuthorId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
          final int _cursorIndexOfIsRecommended = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommended");
          final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSpecificBisacCode = CursorUtil.getColumnIndexOrThrow(_cursor, "specificBisacCode");
          final int _cursorIndexOfRelatedBisacCode = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedBisacCode");
          final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
          final int _cursorIndexOfBookClassification = CursorUtil.getColumnIndexOrThrow(_cursor, "bookClassification");
          final int _cursorIndexOfContentRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "contentRatings");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfOpfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "opfPath");
          final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
          final int _cursorIndexOfRateUserCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rateUserCount");
          final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
          final int _cursorIndexOfAddedToLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "addedToLibrary");
          final int _cursorIndexOfAuthorBook = CursorUtil.getColumnIndexOrThrow(_cursor, "authorBook");
          // Rows are selected by equality with the argument, so every returned object carries the
          // same userEmail that was passed in.
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "userEmail");
          final List<DownloadedBook> _result = new ArrayList<DownloadedBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DownloadedBook _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAttachment;
            _tmpAttachment = _cursor.getString(_cursorIndexOfAttachment);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final String _tmpFiletype;
            _tmpFiletype = _cursor.getString(_cursorIndexOfFiletype);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final Integer _tmpNumPage;
            if (_cursor.isNull(_cursorIndexOfNumPage)) {
              _tmpNumPage = null;
            } else {
              _tmpNumPage = _cursor.getInt(_cursorIndexOfNumPage);
            }
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpTariff;
            _tmpTariff = _cursor.getString(_cursorIndexOfTariff);
            final Integer _tmpTimesRead;
            if (_cursor.isNull(_cursorIndexOfTimesRead)) {
              _tmpTimesRead = null;
            } else {
              _tmpTimesRead = _cursor.getInt(_cursorIndexOfTimesRead);
            }
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            final Integer _tmpAuthorId;
            if (_cursor.isNull(_cursorIndexOfAuthorId)) {
              _tmpAuthorId = null;
            } else {
              _tmpAuthorId = _cursor.getInt(_cursorIndexOfAuthorId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpRating;
            _tmpRating = _cursor.getString(_cursorIndexOfRating);
            final String _tmpPublisher;
            _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
            final Boolean _tmpIsRecommended;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecommended)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecommended);
            }
            if (_tmp == null) {
              _tmpIsRecommended = null;
            } else {
              _tmpIsRecommended = _tmp != 0;
            }
            final Boolean _tmpIsFree;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsFree)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFree);
            }
            if (_tmp_1 == null) {
              _tmpIsFree = null;
            } else {
              _tmpIsFree = _tmp_1 != 0;
            }
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpSpecificBisacCode;
            _tmpSpecificBisacCode = _cursor.getString(_cursorIndexOfSpecificBisacCode);
            final String _tmpRelatedBisacCode;
            _tmpRelatedBisacCode = _cursor.getString(_cursorIndexOfRelatedBisacCode);
            final String _tmpPublishedDate;
            _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
            final String _tmpBookClassification;
            _tmpBookClassification = _cursor.getString(_cursorIndexOfBookClassification);
            final String _tmpContentRatings;
            _tmpContentRatings = _cursor.getString(_cursorIndexOfContentRatings);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            final String _tmpOpfPath;
            _tmpOpfPath = _cursor.getString(_cursorIndexOfOpfPath);
            final String _tmpShareUrl;
            _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
            final Integer _tmpRateUserCount;
            if (_cursor.isNull(_cursorIndexOfRateUserCount)) {
              _tmpRateUserCount = null;
            } else {
              _tmpRateUserCount = _cursor.getInt(_cursorIndexOfRateUserCount);
            }
            final boolean _tmpDownloaded;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
            _tmpDownloaded = _tmp_2 != 0;
            final boolean _tmpAddedToLibrary;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAddedToLibrary);
            _tmpAddedToLibrary = _tmp_3 != 0;
            final boolean _tmpAuthorBook;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAuthorBook);
            _tmpAuthorBook = _tmp_4 != 0;
            final String _tmpUserEmail;
            _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
            // Thirty-one positional arguments: the thirty used for Book, followed by userEmail.
            // The order must match DownloadedBook's constructor.
            _item = new DownloadedBook(_tmpId,_tmpName,_tmpAttachment,_tmpLogo,_tmpFiletype,_tmpType,_tmpNumPage,_tmpCategory,_tmpTariff,_tmpTimesRead,_tmpAuthor,_tmpAuthorId,_tmpDescription,_tmpRating,_tmpPublisher,_tmpIsRecommended,_tmpIsFree,_tmpCreatedAt,_tmpSpecificBisacCode,_tmpRelatedBisacCode,_tmpPublishedDate,_tmpBookClassification,_tmpContentRatings,_tmpThumbnail,_tmpOpfPath,_tmpShareUrl,_tmpRateUserCount,_tmpDownloaded,_tmpAddedToLibrary,_tmpAuthorBook,_tmpUserEmail);
            _result.add(_item);
          }
          return _result;
        } finally {
          // As in getAllBooks, this cleanup runs even if a column lookup throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Applies the same email filter as getAllDownloadBooks to new_downloaded_book, and reads
  // bookRoomId in addition to the other thirty-one columns.
  @Override
  public Object getAllNewDownloadBooks(final String userEmail,
      final Continuation<? super List<NewDownloadedBook>> continuation) {
    final String _sql = "select * from new_downloaded_book where userEmail=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userEmail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userEmail);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<NewDownloadedBook>>() {
      @Override
      public List<NewDownloadedBook> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // bookRoomId is looked up first, matching its position in the insert column list,
          // although lookup by name makes the position irrelevant.
          final int _cursorIndexOfBookRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookRoomId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfFiletype = CursorUtil.getColumnIndexOrThrow(_cursor, "filetype");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNumPage = CursorUtil.getColumnIndexOrThrow(_cursor, "numPage");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfTariff = CursorUtil.getColumnIndexOrThrow(_cursor, "tariff");
          final int _cursorIndexOfTimesRead = CursorUtil.getColumnIndexOrThrow(_cursor, "timesRead");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfAuthorId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
          final int _cursorIndexOfIsRecommended = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommended");
          final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSpecificBisacCode = CursorUtil.getColumnIndexOrThrow(_cursor, "specificBisacCode");
          final int _cursorIndexOfRelatedBisacCode = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedBisacCode");
          final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
          final int _cursorIndexOfBookClassification = CursorUtil.getColumnIndexOrThrow(_cursor, "bookClassification");
          final int _cursorIndexOfContentRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "contentRatings");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfOpfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "opfPath");
          final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
          final int _cursorIndexOfRateUserCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rateUserCount");
          final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
          final int _cursorIndexOfAddedToLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "addedToLibrary");
          final int _cursorIndexOfAuthorBook = CursorUtil.getColumnIndexOrThrow(_cursor, "authorBook");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "userEmail");
          final List<NewDownloadedBook> _result = new ArrayList<NewDownloadedBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NewDownloadedBook _item;
            final int _tmpBookRoomId;
            // Read as a primitive int with no isNull test. A row whose bookRoomId is NULL
            // therefore comes back as 0, the same value that nullif turned into NULL on insert.
            _tmpBookRoomId = _cursor.getInt(_cursorIndexOfBookRoomId);
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAttachment;
            _tmpAttachment = _cursor.getString(_cursorIndexOfAttachment);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final String _tmpFiletype;
            _tmpFiletype = _cursor.getString(_cursorIndexOfFiletype);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final Integer _tmpNumPage;
            if (_cursor.isNull(_cursorIndexOfNumPage)) {
              _tmpNumPage = null;
            } else {
              _tmpNumPage = _cursor.getInt(_cursorIndexOfNumPage);
            }
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpTariff;
            _tmpTariff = _cursor.getString(_cursorIndexOfTariff);
            final Integer _tmpTimesRead;
            if (_cursor.isNull(_cursorIndexOfTimesRead)) {
              _tmpTimesRead = null;
            } else {
              _tmpTimesRead = _cursor.getInt(_cursorIndexOfTimesRead);
            }
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            final Integer _tmpAuthorId;
            if (_cursor.isNull(_cursorIndexOfAuthorId)) {
              _tmpAuthorId = null;
            } else {
              _tmpAuthorId = _cursor.getInt(_cursorIndexOfAuthorId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpRating;
            _tmpRating = _cursor.getString(_cursorIndexOfRating);
            final String _tmpPublisher;
            _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
            final Boolean _tmpIsRecommended;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecommended)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecommended);
            }
            if (_tmp == null) {
              _tmpIsRecommended = null;
            } else {
              _tmpIsRecommended = _tmp != 0;
            }
            final Boolean _tmpIsFree;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsFree)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFree);
            }
            if (_tmp_1 == null) {
              _tmpIsFree = null;
            } else {
              _tmpIsFree = _tmp_1 != 0;
            }
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpSpecificBisacCode;
            _tmpSpecificBisacCode = _cursor.getString(_cursorIndexOfSpecificBisacCode);
            final String _tmpRelatedBisacCode;
            _tmpRelatedBisacCode = _cursor.getString(_cursorIndexOfRelatedBisacCode);
            final String _tmpPublishedDate;
            _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
            final String _tmpBookClassification;
            _tmpBookClassification = _cursor.getString(_cursorIndexOfBookClassification);
            final String _tmpContentRatings;
            _tmpContentRatings = _cursor.getString(_cursorIndexOfContentRatings);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            final String _tmpOpfPath;
            _tmpOpfPath = _cursor.getString(_cursorIndexOfOpfPath);
            final String _tmpShareUrl;
            _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
            final Integer _tmpRateUserCount;
            if (_cursor.isNull(_cursorIndexOfRateUserCount)) {
              _tmpRateUserCount = null;
            } else {
              _tmpRateUserCount = _cursor.getInt(_cursorIndexOfRateUserCount);
            }
            final boolean _tmpDownloaded;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
            _tmpDownloaded = _tmp_2 != 0;
            final boolean _tmpAddedToLibrary;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAddedToLibrary);
            _tmpAddedToLibrary = _tmp_3 != 0;
            final boolean _tmpAuthorBook;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAuthorBook);
            _tmpAuthorBook = _tmp_4 != 0;
            final String _tmpUserEmail;
            _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
            // bookRoomId leads the argument list, followed by the same thirty-one values as
            // DownloadedBook, matching the constructor order of NewDownloadedBook.
            _item = new NewDownloadedBook(_tmpBookRoomId,_tmpId,_tmpName,_tmpAttachment,_tmpLogo,_tmpFiletype,_tmpType,_tmpNumPage,_tmpCategory,_tmpTariff,_tmpTimesRead,_tmpAuthor,_tmpAuthorId,_tmpDescription,_tmpRating,_tmpPublisher,_tmpIsRecommended,_tmpIsFree,_tmpCreatedAt,_tmpSpecificBisacCode,_tmpRelatedBisacCode,_tmpPublishedDate,_tmpBookClassification,_tmpContentRatings,_tmpThumbnail,_tmpOpfPath,_tmpShareUrl,_tmpRateUserCount,_tmpDownloaded,_tmpAddedToLibrary,_tmpAuthorBook,_tmpUserEmail);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor and returns the query to the pool on every exit path, as the other
          // two readers do.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
