/*
 * Carries a book's title and author, which Gson reads from JSON keys and Android passes between
 * components as a Parcelable.
 */
package com.telvolix.reader.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MetaDetail (
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("author")
    val author: String? = ""
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(author)
    }

    class Creator : Parcelable.Creator<MetaDetail> {
        override fun createFromParcel(parcel: Parcel): MetaDetail {
            // Reads the two strings in the order writeToParcel wrote them, title then author, so
            // reordering either side would swap the fields.
            return MetaDetail(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<MetaDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MetaDetail> = Creator()
    }
}
