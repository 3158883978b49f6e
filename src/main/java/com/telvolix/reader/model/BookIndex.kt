/*
 * Stores a book's id and storage string as a Room entity and passes it between Android components
 * as a Parcelable. The primary key column is id, and Gson fills it from the JSON key book_id.
 * writeToParcel and Creator.createFromParcel must keep the same field order.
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
@Entity
data class BookIndex(
    @PrimaryKey @NonNull @ColumnInfo(name = "id")
    @SerializedName("book_id")
    var bookId: Int? = 0,
    var bookStorage: String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val bookId = this.bookId
        // A nullable Int is written as a presence flag, then the value. A bookId of 5 writes 1, 5;
        // a null writes only 0.
        if (bookId != null) {
            parcel.writeInt(1)
            parcel.writeInt(bookId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(bookStorage)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<BookIndex> = Creator()

    }

    class Creator : Parcelable.Creator<BookIndex> {
        override fun createFromParcel(parcel: Parcel): BookIndex {
            // Reads the flag first and reads the id only when the flag is nonzero, mirroring
            // writeToParcel.
            return BookIndex(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BookIndex?> {
            return arrayOfNulls(size)
        }

    }

}
