/*
 * Stores a book's last read location as a Room row keyed by id, and makes it Parcelable by writing
 * and reading its fields in one fixed order.
 */
package com.telvolix.reader.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.annotation.NonNull

@Entity
data class ReadBook(
  @PrimaryKey @NonNull @ColumnInfo(name = "id") @SerializedName("book_id") var bookId: Int? = 0,
  var lastPageReadCfi: String? = "",
) : Parcelable {
  // bookId is preceded by a presence flag: 1 when set, 0 when null
  private constructor(parcel: Parcel) : this(
    bookId = parcel.readInt().let { if (it != 0) parcel.readInt() else null },
    lastPageReadCfi = parcel.readString(),
  )

  /**
   * Must mirror the private constructor's read order: flag, then the optional id, then the cfi
   * string. Any change here needs the same change there.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    val id = bookId
    if (id != null) {
      parcel.writeInt(1)
      parcel.writeInt(id)
    } else {
      parcel.writeInt(0)
    }
    parcel.writeString(lastPageReadCfi)
  }

  override fun describeContents(): Int = 0

  /**
   * Named CREATOR so Android's Parcelable lookup finds it; createFromParcel hands the parcel to
   * the private constructor.
   */
  companion object CREATOR : Parcelable.Creator<ReadBook> {
    override fun createFromParcel(parcel: Parcel): ReadBook {
      return ReadBook(parcel)
    }

    override fun newArray(size: Int): Array<ReadBook?> {
      return arrayOfNulls(size)
    }
  }
}
