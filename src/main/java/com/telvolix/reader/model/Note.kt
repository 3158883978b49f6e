/*
 * Describes a reader's note, which Room stores in the note table keyed by note_id, Gson maps to
 * JSON keys, and Parcelable carries between Android components. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order. Each nullable Int or Boolean
 * is written as a presence flag, followed by a value only when the field is non-null.
 */
package com.telvolix.reader.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.annotation.NonNull

/**
 * contentId is stored in the Room column book_id, while its JSON key is content_id.
 */
@Entity(tableName = "note")
data class Note(
    @PrimaryKey @NonNull @ColumnInfo(name = "note_id")
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("user_id")
    val userId: Int? = 0,
    @ColumnInfo(name = "book_id")
    @SerializedName("content_id")
    val contentId: Int? = 0,
    @SerializedName("preview")
    val preview: String? = "",
    @SerializedName("location")
    val location: String? = "",
    @SerializedName("page_num")
    val pageNum: Int? = 0,
    @SerializedName("color")
    val color: String? = "",
    @SerializedName("comment")
    val comment: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("is_active")
    val isActive: Boolean? = false
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Nullable numbers and booleans are preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, id = 7 writes 1 and then 7, while a null id writes only 0, so the reader
        // consumes a single int and leaves the value unset.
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
        parcel.writeString(preview)
        parcel.writeString(location)
        if (pageNum != null) {
            parcel.writeInt(1)
            parcel.writeInt(pageNum)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(color)
        parcel.writeString(comment)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        if (isActive != null) {
            parcel.writeInt(1)
            // The Boolean travels as an int after its flag: true becomes 1 and false becomes 0.
            parcel.writeInt(if(isActive) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<Note> {
        override fun createFromParcel(parcel: Parcel): Note {
            // Kotlin evaluates these arguments left to right, so each flag read decides whether
            // the next int belongs to the same field. For example, the stream 1, 7, 0 yields id 7,
            // then a null userId, and the next read begins contentId. The last argument turns a
            // flag 1 followed by 0 into false.
            return Note(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<Note?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Note> = Creator()
    }
}
