/*
 * Section with an optional id and name, read by Gson and written to parcels, including inline
 * inside ParentSection. The parcel holds a flag, then the id when the flag is 1, then the name.
 */
package com.telvolix.explore.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Section(

	@field:SerializedName("id")
	val id: Int? = 0,

	@field:SerializedName("name")
	val name: String? = "",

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
	}

	companion object CREATOR : Parcelable.Creator<Section> {
		override fun createFromParcel(parcel: Parcel): Section {
			// Arguments are evaluated left to right, so the flag and id are read before the name,
			// in the order writeToParcel wrote them.
			return Section(if (parcel.readInt() != 0) parcel.readInt() else null, parcel.readString())
		}

		override fun newArray(size: Int): Array<Section?> {
			return arrayOfNulls(size)
		}
	}
}
