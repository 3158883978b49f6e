/*
 * Holds one downloaded book, used as a Room table row, as a Gson target for JSON keys and as a
 * Parcelable passed between Android components. JSON fields map through their SerializedName keys,
 * while downloaded, addedToLibrary, authorBook and userEmail carry local state with their own
 * defaults. writeToParcel and Creator.createFromParcel must handle the same fields in exactly the
 * same order and with the same encoding. Adding, removing or reordering a field on one side
 * without the other shifts every later read onto the wrong value.
 */
package com.telvolix.home.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each row is keyed by bookRoomId rather than the JSON id, so the same server id can appear in
 * several rows, for example under different userEmail values.
 */
@Entity(tableName = "new_downloaded_book")
data class NewDownloadedBook(
    @PrimaryKey(autoGenerate = true) var bookRoomId: Int = 0,
    @SerializedName("id") var id: Int? = 0,
    @SerializedName("name") var name: String? = "",
    @SerializedName("attachment") var attachment: String? = "",
    @SerializedName("logo") var logo: String? = "",
    @SerializedName("filetype") var filetype: String? = "",
    @SerializedName("type") var type: String? = "",
    @SerializedName("num_page") var numPage: Int? = 0,
    @SerializedName("category") var category: String? = "",
    @SerializedName("tariff") var tariff: String? = "",
    @SerializedName("times_read") var timesRead: Int? = 0,
    @SerializedName("author") var author: String? = "",
    @SerializedName("author_id") var authorId: Int? = 0,
    @SerializedName("description") var description: String? = "",
    @SerializedName("rating") var rating: String? = "",
    @SerializedName("publisher") var publisher: String? = "",
    @SerializedName("is_recommended") var isRecommended: Boolean? = false,
    @SerializedName("is_free") var isFree: Boolean? = false,
    @SerializedName("created_at") var createdAt: String? = "",
    @SerializedName("specific_bisac_code") var specificBisacCode: String? = "",
    @SerializedName("related_bisac_code") var relatedBisacCode: String? = "",
    @SerializedName("published_date") var publishedDate: String? = "",
    @SerializedName("book_classification") var bookClassification: String? = "",
    @SerializedName("content_ratings") var contentRatings: String? = "",
    @SerializedName("thumbnail") var thumbnail: String? = "",
    @SerializedName("opf_path") var opfPath: String? = "",
    @SerializedName("share_url") var shareUrl: String? = "",
    @SerializedName("rate_user_count") var rateUserCount: Int? = 0,
    var downloaded: Boolean = true,
    var addedToLibrary: Boolean = true,
    var authorBook: Boolean = false,
    var userEmail: String = ""
) : Parcelable {

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Fields are written in declaration order. Strings go straight to writeString, which also
    // accepts null. Nullable Ints and Booleans are written with a presence flag first.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bookRoomId)
        // A nullable Int is written as the flag 1 followed by its value, or as a single 0 when it
        // is null. For example, id = 42 writes 1, 42 and id = null writes 0. The reader checks the
        // flag before it reads a value.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(name)
        parcel.writeString(attachment)
        parcel.writeString(logo)
        parcel.writeString(filetype)
        parcel.writeString(type)
        if (numPage != null) {
            parcel.writeInt(1)
            parcel.writeInt(numPage!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(category)
        parcel.writeString(tariff)
        if (timesRead != null) {
            parcel.writeInt(1)
            parcel.writeInt(timesRead!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(author)
        if (authorId != null) {
            parcel.writeInt(1)
            parcel.writeInt(authorId!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(description)
        parcel.writeString(rating)
        parcel.writeString(publisher)

        // A nullable Boolean takes two ints when present and one when null. true writes 1, 1,
        // false writes 1, 0 and null writes 0. This keeps false apart from null.
        if (isRecommended != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isRecommended!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (isFree != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isFree!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(createdAt)
        parcel.writeString(specificBisacCode)
        parcel.writeString(relatedBisacCode)
        parcel.writeString(publishedDate)
        parcel.writeString(bookClassification)
        parcel.writeString(contentRatings)
        parcel.writeString(thumbnail)
        parcel.writeString(opfPath)
        parcel.writeString(shareUrl)
        if (rateUserCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(rateUserCount!!)
        } else {
            parcel.writeInt(0)
        }

        // These Booleans are non-null, so each one is written as a single 1 or 0 with no presence
        // flag.
        parcel.writeInt(if (downloaded) 1 else 0)
        parcel.writeInt(if (addedToLibrary) 1 else 0)
        parcel.writeInt(if (authorBook) 1 else 0)
        // userEmail is always written from a non-null String, which is what the reader's non-null
        // assertion depends on.
        parcel.writeString(userEmail)
    }

    class Creator : Parcelable.Creator<NewDownloadedBook> {
        override fun createFromParcel(source: Parcel): NewDownloadedBook {
            // Named arguments are evaluated in the order they are written, so the readInt and
            // readString calls consume the parcel in the same order writeToParcel wrote it. For a
            // flagged field, the flag is read first and the value is read only when the flag is
            // non-zero. For example, the ints 1, 42 give id = 42, and a single 0 gives null
            // without consuming another int.
            return NewDownloadedBook(
                bookRoomId = source.readInt(),
                id = if (source.readInt() != 0) source.readInt() else null,
                name = source.readString(),
                attachment = source.readString(),
                logo = source.readString(),
                filetype = source.readString(),
                type = source.readString(),
                numPage = if (source.readInt() != 0) source.readInt() else null,
                category = source.readString(),
                tariff = source.readString(),
                timesRead = if (source.readInt() != 0) source.readInt() else null,
                author = source.readString(),
                authorId = if (source.readInt() != 0) source.readInt() else null,
                description = source.readString(),
                rating = source.readString(),
                publisher = source.readString(),
                isRecommended = if (source.readInt() != 0) source.readInt() != 0 else null,
                isFree = if (source.readInt() != 0) source.readInt() != 0 else null,
                createdAt = source.readString(),
                specificBisacCode = source.readString(),
                relatedBisacCode = source.readString(),
                publishedDate = source.readString(),
                bookClassification = source.readString(),
                contentRatings = source.readString(),
                thumbnail = source.readString(),
                opfPath = source.readString(),
                shareUrl = source.readString(),
                rateUserCount = if (source.readInt() != 0) source.readInt() else null,
                downloaded = source.readInt() != 0,
                addedToLibrary = source.readInt() != 0,
                authorBook = source.readInt() != 0,
                userEmail = source.readString()!!
            )
        }

        /**
         * Returns an array of the requested size with every element null, for the framework to
         * fill.
         */
        override fun newArray(size: Int): Array<NewDownloadedBook?> {
            return arrayOfNulls(size)
        }
    }

    // Android finds the creator through a static field named CREATOR. @JvmField exposes this
    // property as that static field instead of a getter.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewDownloadedBook> = Creator()
    }
}
