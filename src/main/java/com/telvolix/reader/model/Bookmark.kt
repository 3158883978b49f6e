/*
 * Holds a bookmark as a Room row in table bookmark, keyed by column bookmark_id, and maps it to
 * JSON with Gson. It also carries the bookmark across Android components as a Parcelable.
 * writeToParcel emits the seven fields in constructor order, and Creator.createFromParcel reads
 * them back in that same order. Adding or reordering a field therefore means changing both methods
 * together, or every later field is read from the wrong position.
 */
package com.telvolix.reader.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.annotation.NonNull

@Keep
@Entity(tableName = "bookmark")
data class Bookmark(
    @PrimaryKey @NonNull @ColumnInfo(name = "bookmark_id")
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("user_id")
    val userId: Int? = 0,
    @ColumnInfo(name = "book_id")
    @SerializedName("content_id")
    val contentId: Int? = 0,
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("location")
    val location: String? = "",
    @SerializedName("page_num")
    val pageNum: Int? = 0,
    @SerializedName("created_at")
    val createdAt: String? = "",

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable Int is written as a flag, then the value, or just 0 for null. An id of 7
        // puts 1, 7 into the parcel.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
        if (contentId != null) {
            parcel.writeInt(1)
            parcel.writeInt(contentId)
        } else {
            parcel.writeInt(0)
        }

        // Strings need no flag, because writeString records a null itself and readString returns
        // it.
        parcel.writeString(title)
        parcel.writeString(location)

        if (pageNum != null) {
            parcel.writeInt(1)
            parcel.writeInt(pageNum)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(createdAt)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Bookmark> = Creator()

    }

    class Creator : Parcelable.Creator<Bookmark> {
        override fun createFromParcel(parcel: Parcel): Bookmark {
            // Arguments are read in write order: three flagged Ints, two strings, a flagged
            // pageNum, then createdAt.
            return Bookmark(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<Bookmark?> {
            return arrayOfNulls(size)
        }

    }

}
