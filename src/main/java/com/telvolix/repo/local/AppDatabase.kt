/*
 * Defines the app's Room database at schema version 3. It holds eleven entity tables and hands out
 * five DAOs, with one instance per process built lazily by getAppDatabase under a lock. Entity
 * fields of object or list type are stored as JSON text through Converter. Three migrations let
 * older installs reach version 3: 1→2 adds the rateUserCount column, 2→3 creates
 * new_downloaded_book, and 1→3 does both at once.
 */
package com.telvolix.repo.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.telvolix.explore.model.ParentSection
import com.telvolix.home.model.Banner
import com.telvolix.home.model.Book
import com.telvolix.home.model.DownloadedBook
import com.telvolix.home.model.NewDownloadedBook
import com.telvolix.home.model.SectionResp
import com.telvolix.auth.model.UserData
import com.telvolix.reader.model.BookIndex
import com.telvolix.reader.model.Bookmark
import com.telvolix.reader.model.Note
import com.telvolix.reader.model.ReadBook

/**
 * Raising version needs a Migration ending at the new number; the builder sets no destructive
 * fallback, so a missing path makes Room throw when the database is opened.
 */
@Database(
    entities = [Book::class, Banner::class, SectionResp::class, ParentSection::class, DownloadedBook::class, NewDownloadedBook::class,
        UserData::class, ReadBook::class, BookIndex::class, Bookmark::class, Note::class],
    version = 3
)
/**
 * Registered at database level, so every entity and DAO can use Converter's type pairs.
 */
@TypeConverters(Converter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun homeDao(): HomeDao
    abstract fun exploreDao(): ExploreDao
    abstract fun readerDao(): ReaderDao
    abstract fun bookDao(): BookDao

    companion object {
        /**
         * Volatile so an instance assigned inside the synchronized getter is seen by other
         * threads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The new columns are nullable with no default, so rows already present get NULL for
         * rateUserCount.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Adds the `rateUserCount` column to the `book` table
                database.execSQL("ALTER TABLE book ADD COLUMN rateUserCount INTEGER;")

                // Adds the `rateUserCount` column to the `downloaded_book` table
                database.execSQL("ALTER TABLE downloaded_book ADD COLUMN rateUserCount INTEGER;")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column list must match the NewDownloadedBook entity exactly, since Room
                // checks the schema after migrating; IF NOT EXISTS makes the statement a no-op
                // when the table is already present.
                database.execSQL("CREATE TABLE IF NOT EXISTS new_downloaded_book (bookRoomId INTEGER NOT NULL, id INTEGER, name TEXT, attachment TEXT,logo TEXT, filetype TEXT, type TEXT, numPage INTEGER, category TEXT, tariff TEXT, timesRead INTEGER, author TEXT, authorId INTEGER, description TEXT, rating TEXT, publisher TEXT, isRecommended INTEGER, isFree INTEGER, createdAt TEXT, specificBisacCode TEXT, relatedBisacCode TEXT, publishedDate TEXT, bookClassification TEXT, contentRatings TEXT, thumbnail TEXT, opfPath TEXT, shareUrl TEXT, rateUserCount INTEGER, downloaded INTEGER NOT NULL, addedToLibrary INTEGER NOT NULL, authorBook INTEGER NOT NULL, userEmail TEXT NOT NULL, PRIMARY KEY(bookRoomId))")

            }
        }

        /**
         * Repeats both earlier steps so a version-1 database can reach 3 in one jump; either route
         * must end in the same schema.
         */
        private val MIGRATION_1_3 = object : Migration(1, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE book ADD COLUMN rateUserCount INTEGER;")
                database.execSQL("ALTER TABLE downloaded_book ADD COLUMN rateUserCount INTEGER;")
                database.execSQL("CREATE TABLE IF NOT EXISTS new_downloaded_book (bookRoomId INTEGER NOT NULL, id INTEGER, name TEXT, attachment TEXT,logo TEXT, filetype TEXT, type TEXT, numPage INTEGER, category TEXT, tariff TEXT, timesRead INTEGER, author TEXT, authorId INTEGER, description TEXT, rating TEXT, publisher TEXT, isRecommended INTEGER, isFree INTEGER, createdAt TEXT, specificBisacCode TEXT, relatedBisacCode TEXT, publishedDate TEXT, bookClassification TEXT, contentRatings TEXT, thumbnail TEXT, opfPath TEXT, shareUrl TEXT, rateUserCount INTEGER, downloaded INTEGER NOT NULL, addedToLibrary INTEGER NOT NULL, authorBook INTEGER NOT NULL, userEmail TEXT NOT NULL, PRIMARY KEY(bookRoomId))")
            }
        }

        @Synchronized
        fun getAppDatabase(context: Context): AppDatabase {
            if (INSTANCE == null) {
                // applicationContext keeps the singleton from holding an Activity; "telvolix" is
                // the database file name, and migrations run when the file is first opened, not at
                // build().
                INSTANCE =
                    Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "telvolix")
                        .addMigrations(MIGRATION_1_2,MIGRATION_2_3, MIGRATION_1_3)
                        .build()
            }
            return INSTANCE!!
        }
    }
}
