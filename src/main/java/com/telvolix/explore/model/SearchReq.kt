/*
 * Search request with an optional id, name and type, read from JSON by Gson and sent as a
 * Parcelable. A presence flag comes before the id so that null is not confused with 0. Name and
 * type follow in that order.
 */
package com.telvolix.explore.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SearchReq(

	@field:SerializedName("id")
	val id: Int? = 0,

	@field:SerializedName("name")
	val name: String? = "",

    @field:SerializedName("type")
    val type: String? = ""

): Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (id != null) {
			parcel.writeInt(1)
			parcel.writeInt(id)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(name)
		parcel.writeString(type)
	}

	companion object CREATOR : Parcelable.Creator<SearchReq> {
		override fun createFromParcel(parcel: Parcel): SearchReq {
			val id = if (parcel.readInt() != 0) {
				parcel.readInt()
			} else {
				null
			}
			// Arguments are evaluated left to right, so the first read gives the name and the
			// second gives the type.
			return SearchReq(id, parcel.readString(), parcel.readString())
		}

		override fun newArray(size: Int): Array<SearchReq?> {
			return arrayOfNulls(size)
		}
	}
}
