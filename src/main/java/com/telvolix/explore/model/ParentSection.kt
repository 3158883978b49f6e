/*
 * Titled list of sections that Room stores keyed by title, that Gson reads from JSON and that
 * travels in parcels. writeToParcel and createFromParcel must keep the same order: title, a
 * presence flag, then a count and each Section.
 */
package com.telvolix.explore.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ParentSection(

	@PrimaryKey
	@SerializedName("title")
	val title: String = "",

	@SerializedName("data")
	val sections: List<Section>? = null,

): Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(title)
		// The 1/0 flag keeps null apart from an empty list. For example, two sections write 1,
		// then 2, then both entries.
		if (sections != null) {
			parcel.writeInt(1)
			parcel.writeInt(sections.size)
			sections.forEach {
				it.writeToParcel(parcel, 0)
			}
		} else {
			parcel.writeInt(0)
		}
	}

	companion object CREATOR : Parcelable.Creator<ParentSection> {
		override fun createFromParcel(parcel: Parcel): ParentSection {
			val title: String? = parcel.readString()
			var sections: ArrayList<Section>? = null
			if (parcel.readInt() != 0) {
				val size = parcel.readInt()
				sections = ArrayList(size)
				repeat(size) {
					sections.add(Section.createFromParcel(parcel))
				}
			}
			// A null title in the parcel makes this throw.
			return ParentSection(title!!, sections)
		}

		override fun newArray(size: Int): Array<ParentSection?> {
			return arrayOfNulls(size)
		}
	}
}
