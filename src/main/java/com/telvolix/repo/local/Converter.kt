/*
 * Supplies Room's type converters, turning model objects and lists into JSON text with one shared
 * Gson and parsing that text back. Each type has a writing and a reading method; Room picks them
 * by parameter and return type alone, so the to/from wording of a name does not set direction.
 * Lists are parsed as arrays and wrapped with asList, because a List class literal carries no
 * element type and Gson would produce maps instead of model objects.
 */
package com.telvolix.repo.local

import androidx.room.TypeConverter
import com.telvolix.auth.model.UserData
import com.telvolix.explore.model.ParentSection
import com.telvolix.explore.model.Section
import com.telvolix.home.model.Banner
import com.telvolix.home.model.Book
import com.telvolix.home.model.DownloadedBook
import com.telvolix.home.model.SectionBooks
import com.telvolix.home.model.SectionResp
import com.telvolix.reader.model.Bookmark
import com.telvolix.reader.model.Note
import com.telvolix.reader.model.ReadBook
import com.google.gson.Gson

class Converter {
    companion object {
        /**
         * Shared by all converters; a Gson instance can be used from several threads at once.
         */
        val gson = Gson()

        /**
         * JvmStatic turns companion functions into static methods on Converter, the form Room's
         * generated code calls.
         */
        @JvmStatic
        @TypeConverter
        fun fromUserData(value: UserData): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toUserData(value: String): UserData = gson.fromJson(value, UserData::class.java)

        @JvmStatic
        @TypeConverter
        fun fromSectionBooks(value: SectionBooks): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toSectionBooks(value: String): SectionBooks =
            gson.fromJson(value, SectionBooks::class.java)

        @JvmStatic
        @TypeConverter
        fun fromBook(value: Book): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toBook(value: String): Book = gson.fromJson(value, Book::class.java)

        @JvmStatic
        @TypeConverter
        fun fromDownloadedBook(value: DownloadedBook): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toDownloadedBook(value: String): DownloadedBook =
            gson.fromJson(value, DownloadedBook::class.java)

        /**
         * A null Banner is written as the text "null", and toBanner parses that text back to null.
         */
        @JvmStatic
        @TypeConverter
        fun fromBanner(value: Banner?): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toBanner(value: String): Banner? = gson.fromJson(value, Banner::class.java)

        /**
         * Despite its name, this writes a List<Book> to text; fromListOfBook below reads it.
         */
        @JvmStatic
        @TypeConverter
        fun toListOfBook(value: List<Book>): String = gson.toJson(value)

        /**
         * Example: "[]" gives an empty list, and a two-element JSON array gives two Books in the
         * same order; the list is backed by the array, so it is fixed-size.
         */
        @JvmStatic
        @TypeConverter
        fun fromListOfBook(value: String): List<Book> = gson.fromJson(value, Array<Book>::class.java).asList()

        @JvmStatic
        @TypeConverter
        fun fromListOfSectionBooks(value: List<SectionBooks>): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toListOfSectionBooks(value: String): List<SectionBooks> = gson.fromJson(value, Array<SectionBooks>::class.java).asList()

        @JvmStatic
        @TypeConverter
        fun fromSectionResp(value: SectionResp): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toSectionResp(value: String): SectionResp = gson.fromJson(value, SectionResp::class.java)

        @JvmStatic
        @TypeConverter
        fun fromSection(value: Section): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toSection(value: String): Section = gson.fromJson(value, Section::class.java)

        @JvmStatic
        @TypeConverter
        fun fromListOfSection(value: List<Section>): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toListOfSections(value: String): List<Section> = gson.fromJson(value, Array<Section>::class.java).asList()

        @JvmStatic
        @TypeConverter
        fun fromParentSection(value: ParentSection): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toParentSection(value: String): ParentSection = gson.fromJson(value, ParentSection::class.java)

        @JvmStatic
        @TypeConverter
        fun fromListOfParentSection(value: List<ParentSection>): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toListOfParentSection(value: String): List<ParentSection> = gson.fromJson(value, Array<ParentSection>::class.java).asList()

        /**
         * The whole list becomes one string, so changing one note means rewriting the entire
         * value.
         */
        @JvmStatic
        @TypeConverter
        fun fromListOfNotes(value: List<Note>): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toListOfNote(value: String): List<Note> = gson.fromJson(value, Array<Note>::class.java).asList()


        @JvmStatic
        @TypeConverter
        fun fromListOfBookmarks(value: List<Bookmark>): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toListOfBookmarks(value: String): List<Bookmark> = gson.fromJson(value, Array<Bookmark>::class.java).asList()

        @JvmStatic
        @TypeConverter
        fun fromNote(value: Note): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toNote(value: String): Note = gson.fromJson(value, Note::class.java)

        @JvmStatic
        @TypeConverter
        fun fromBookmark(value: Bookmark): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toBookmark(value: String): Bookmark = gson.fromJson(value, Bookmark::class.java)

        @JvmStatic
        @TypeConverter
        fun fromReadBook(value: ReadBook): String = gson.toJson(value)

        @JvmStatic
        @TypeConverter
        fun toReadBook(value: String): ReadBook = gson.fromJson(value, ReadBook::class.java)
    }
}
