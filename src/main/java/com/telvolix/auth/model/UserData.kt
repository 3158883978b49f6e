/*
 * Holds a user's profile as a Room entity that can also be passed between Android components as a
 * Parcelable. writeToParcel and createFromParcel must handle the fields in the same order, because
 * a Parcel is read back sequentially. The nullable yob and hasInterests are each written behind an
 * int presence flag.
 */
package com.telvolix.auth.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Unless an id is given, every instance takes primary key 1.
 */
@Entity
class UserData(
    @PrimaryKey @field:SerializedName("id") var id: Long = 1,
    var email: String? = "",
    var name: String? = "",
    var yob: Int? = 0,
    var dob: String? = "",
    var phoneNumber: String? = "",
    var identificationCode: String? = "",
    var hasInterests: Boolean? = false,
    var referralUrl: String? = ""
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(email)
        parcel.writeString(name)
        // A yob of 1990 writes 1 then 1990, while null writes only 0, which the reader turns into
        // null without reading a value.
        if (yob != null) {
            parcel.writeInt(1)
            parcel.writeInt(yob!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(dob)
        parcel.writeString(phoneNumber)
        parcel.writeString(identificationCode)
        if (hasInterests != null) {
            parcel.writeInt(1)
            // So true is written as 1,1 and false as 1,0.
            parcel.writeInt(if (hasInterests!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(referralUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserData> {
        override fun createFromParcel(parcel: Parcel): UserData {
            return UserData(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }
}
