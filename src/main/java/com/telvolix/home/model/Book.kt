/*
 * Holds one book's record as it arrives from JSON through Gson, is stored in a Room table, and is
 * passed between Android components as a Parcelable. Most fields are nullable, with empty or zero
 * defaults, while the last three are plain booleans with no JSON key annotation. writeToParcel and
 * the parcel constructor form a pair that must stay in step. Each handles the fields in the same
 * declared order, so a field added, removed or moved in one must change at the same position in
 * the other, or every later value lands in the wrong field.
 */
package com.telvolix.home.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.annotation.NonNull

/**
 * Room maps each property to a column of the "book" table, with id as the primary key.
 */
@Entity(tableName = "book")
data class Book(

    @PrimaryKey @NonNull
    @SerializedName("id")
    var id: Int? = 0,

    @SerializedName("name")
    var name: String? = "",

    @SerializedName("attachment")
    var attachment: String? = "",

    @SerializedName("logo")
    var logo: String? = "",

    @SerializedName("filetype")
    var filetype: String? = "",

    @SerializedName("type")
    var type: String? = "",

    @SerializedName("num_page")
    var numPage: Int? = 0,

    @SerializedName("category")
    var category: String? = "",

    @SerializedName("tariff")
    var tariff: String? = "",

    @SerializedName("times_read")
    var timesRead: Int? = 0,

    @SerializedName("author")
    var author: String? = "",

    @SerializedName("author_id")
    var authorId: Int? = 0,

    @SerializedName("description")
    var description: String? = "",

    @SerializedName("rating")
    var rating: String? = "",

    @SerializedName("publisher")
    var publisher: String? = "",

    @SerializedName("is_recommended")
    var isRecommended: Boolean? = false,

    @SerializedName("is_free")
    var isFree: Boolean? = false,

    @SerializedName("created_at")
    var createdAt: String? = "",

    @SerializedName("specific_bisac_code")
    var specificBisacCode: String? = "",

    @SerializedName("related_bisac_code")
    var relatedBisacCode: String? = "",

    @SerializedName("published_date")
    var publishedDate: String? = "",

    @SerializedName("book_classification")
    var bookClassification: String? = "",

    @SerializedName("content_ratings")
    var contentRatings: String? = "",

    @SerializedName("thumbnail")
    var thumbnail: String? = "",

    @SerializedName("opf_path")
    var opfPath: String? = "",

    @SerializedName("share_url")
    var shareUrl: String? = "",

    @SerializedName("rate_user_count")
    var rateUserCount: Int? = 0,

    var downloaded: Boolean = false,

    var addedToLibrary: Boolean = false,

    var authorBook: Boolean = false

) : Parcelable {
    // Reads values back in declaration order. Each nullable Int or Boolean is preceded by a
    // presence flag. A flag of 0 yields null without a second read; otherwise the next int is the
    // value, and for Booleans any nonzero int means true.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    // Writes fields in the same order the parcel constructor reads them. Strings go straight
    // through writeString, which carries null by itself, while nullable numbers and booleans need
    // the explicit presence marker written before them.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, id = 42 writes 1 then 42, and a null id writes only 0, which the reader
        // turns back into null.
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(name)
        parcel.writeString(attachment)
        parcel.writeString(logo)
        parcel.writeString(filetype)
        parcel.writeString(type)

        numPage?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(category)
        parcel.writeString(tariff)

        timesRead?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(author)

        authorId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(description)
        parcel.writeString(rating)
        parcel.writeString(publisher)

        // isRecommended = false writes 1 then 0, so it reads back as false rather than null.
        isRecommended?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        isFree?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        parcel.writeString(createdAt)
        parcel.writeString(specificBisacCode)
        parcel.writeString(relatedBisacCode)
        parcel.writeString(publishedDate)
        parcel.writeString(bookClassification)
        parcel.writeString(contentRatings)
        parcel.writeString(thumbnail)
        parcel.writeString(opfPath)
        parcel.writeString(shareUrl)

        // rateUserCount is the last nullable field; after it come only the three non-null flags.
        rateUserCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        // These three flags are non-null, so each is a single int with no presence marker.
        parcel.writeInt(if (downloaded) 1 else 0)
        parcel.writeInt(if (addedToLibrary) 1 else 0)
        parcel.writeInt(if (authorBook) 1 else 0)
    }

    // No file descriptors are written, so the content flags are 0.
    override fun describeContents(): Int {
        return 0
    }

    // Android uses this CREATOR to rebuild Book instances and arrays from a parcel.
    companion object CREATOR : Parcelable.Creator<Book> {
        override fun createFromParcel(parcel: Parcel): Book {
            return Book(parcel)
        }

        /**
         * Slots start as null and are filled in by the caller.
         */
        override fun newArray(size: Int): Array<Book?> {
            return arrayOfNulls(size)
        }
    }


}
