/*
 * Pairs a title with a path string, maps them with Gson and passes them between Android components
 * as a Parcelable. The two strings are written and read back in the same order.
 */
package com.telvolix.reader.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Content(
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("path")
    val path: String? = "",
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(path)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Content> = Creator()

    }

    class Creator : Parcelable.Creator<Content> {
        /**
         * Reads title before path. Swapping the order would silently swap the two values.
         */
        override fun createFromParcel(parcel: Parcel): Content {
            return Content(
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<Content?> {
            return arrayOfNulls(size)
        }

    }

}
