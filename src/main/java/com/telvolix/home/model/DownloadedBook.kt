/*
 * Defines a book record that is stored as a Room row in the "downloaded_book" table, filled from
 * JSON through the Gson field names, and passed between Android components as a Parcelable. The
 * writeToParcel method and Creator.createFromParcel must handle the same fields in the same order,
 * because a Parcel carries no field names. Nullable Int and Boolean fields are written as a
 * presence flag followed by the value only when present. Strings go through writeString, which
 * accepts null itself. The last four properties have no SerializedName and non-null types with
 * defaults.
 */
package com.telvolix.home.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.annotation.NonNull

@Entity(tableName = "downloaded_book")
data class DownloadedBook(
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
        var downloaded: Boolean = true,
        var addedToLibrary: Boolean = true,
        var authorBook: Boolean = false,
        var userEmail: String = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadedBook> = Creator()
    }

    class Creator : Parcelable.Creator<DownloadedBook> {
        override fun createFromParcel(parcel: Parcel): DownloadedBook {
            // Arguments are positional in constructor order, so each read here must line up with
            // the matching write in writeToParcel. For a nullable Int, a leading 0 yields null
            // with no second read, while 1 is followed by the value: id 7 is stored as 1, 7.
            // Nullable Booleans use the same flag and then an int where any nonzero value means
            // true. The final three Booleans have no flag. userEmail is read last with a non-null
            // assertion, which holds as long as the field order stays aligned.
            return DownloadedBook(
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
                    parcel.readInt() != 0,
                    parcel.readString()!!
            )
        }

        /**
         * Returns an array of the requested size holding only nulls, which the framework uses when
         * it unparcels arrays of this type.
         */
        override fun newArray(size: Int): Array<DownloadedBook?> {
            return arrayOfNulls(size)
        }
    }

    // Returns 0 because none of the written fields is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The order of writes below is the wire format. Adding, removing or reordering a property
    // needs the same change in createFromParcel, or later fields are read from the wrong offsets.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id writes a single 0 and nothing else. A present id writes 1 and then the value,
        // so the reader consumes either one int or two ints.
        when (id) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(id!!)
            }
        }
        parcel.writeString(name)
        parcel.writeString(attachment)
        parcel.writeString(logo)
        parcel.writeString(filetype)
        parcel.writeString(type)
        when (numPage) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(numPage!!)
            }
        }
        parcel.writeString(category)
        parcel.writeString(tariff)
        when (timesRead) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(timesRead!!)
            }
        }
        parcel.writeString(author)
        when (authorId) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(authorId!!)
            }
        }
        parcel.writeString(description)
        parcel.writeString(rating)
        parcel.writeString(publisher)
        // A nullable Boolean takes two ints when present: a flag of 1, then 1 for true or 0 for
        // false. For example, false is written as 1, 0, and null is written as a single 0.
        when (isRecommended) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(if (isRecommended!!) 1 else 0)
            }
        }
        when (isFree) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(if (isFree!!) 1 else 0)
            }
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
        // rateUserCount is the last nullable field and uses the same flag-then-value pattern as
        // id, numPage, timesRead and authorId.
        when (rateUserCount) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(rateUserCount!!)
            }
        }
        // These three Booleans are non-null, so each one is written as a single int with no
        // presence flag. This matches the three plain readInt() != 0 reads near the end of
        // createFromParcel.
        parcel.writeInt(if (downloaded) 1 else 0)
        parcel.writeInt(if (addedToLibrary) 1 else 0)
        parcel.writeInt(if (authorBook) 1 else 0)
        // userEmail is non-null, so the string written here is never null, which is what the
        // non-null assertion on the reading side expects.
        parcel.writeString(userEmail)
    }
}
