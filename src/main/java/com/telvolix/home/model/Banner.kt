/*
 * Defines a banner record that serves at once as a Room table row, a Gson-mapped JSON object and
 * an Android Parcelable. JSON keys come from the SerializedName annotations, and Room keys rows by
 * primaryId. Parceling goes through writeToParcel and the private Parcel constructor. These two
 * must write and read the same fields in the same order, because a Parcel carries no field names.
 * The companion's Creator rebuilds instances from a Parcel.
 */
package com.telvolix.home.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * primaryId defaults to 1, so every instance built without setting it carries the same Room key.
 */
@Entity
data class Banner(
    @PrimaryKey @SerializedName("primaryId") var primaryId: Long = 1,
    @SerializedName("id") var id: Int? = 0,
    @SerializedName("image") var image: String? = "",
    @SerializedName("action") var action: String? = "",
    @SerializedName("parameter") var parameter: String? = "",
    @SerializedName("created_at") var createdAt: String? = "",
    @SerializedName("text_header") var textHeader: String? = "",
    @SerializedName("header_color") var headerColor: String? = "",
    @SerializedName("text_title") var textTitle: String? = "",
    @SerializedName("text_title_size") var textTitleSize: Int? = 0,
    @SerializedName("text_sub") var textSub: String? = "",
    @SerializedName("text_color") var textColor: String? = "",
    @SerializedName("button_color") var buttonColor: String? = "",
    @SerializedName("button_text") var buttonText: String? = "",
    @SerializedName("button_text_color") var buttonTextColor: String? = "",
    @SerializedName("alignment") var alignment: String? = "",
    @SerializedName("content_ratings") var contentRatings: String? = "",
    @SerializedName("is_active") var isActive: Boolean? = false,
    @SerializedName("always_show") var alwaysShow: Boolean? = false
) : Parcelable {
    // Nullable values are stored as a presence flag followed by the value itself.
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    ) {
    }

    /**
     * Writes fields in exactly the order the private constructor reads them. Adding, removing or
     * reordering a field on one side but not the other shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(primaryId)
        // When id is non-null, writes a 1 flag and then the value. When id is null, writes only a
        // 0. The apply block runs after the flag is written.
        parcel.writeInt(id?.let { 1 } ?: 0).apply{ id?.let{ it1 -> parcel.writeInt(it1) }}
        parcel.writeString(image)
        parcel.writeString(action)
        parcel.writeString(parameter)
        parcel.writeString(createdAt)
        parcel.writeString(textHeader)
        parcel.writeString(headerColor)
        parcel.writeString(textTitle)
        // Uses the same flag-then-value pattern as id, here for textTitleSize.
        parcel.writeInt(textTitleSize?.let { 1 } ?: 0).apply{ textTitleSize?.let{ it1 -> parcel.writeInt(it1) }}
        parcel.writeString(textSub)
        parcel.writeString(textColor)
        parcel.writeString(buttonColor)
        parcel.writeString(buttonText)
        parcel.writeString(buttonTextColor)
        parcel.writeString(alignment)
        parcel.writeString(contentRatings)
        // Booleans get a presence flag plus 1 or 0: true writes 1,1, false writes 1,0 and null
        // writes only 0.
        parcel.writeInt(isActive?.let { 1 } ?: 0).apply{ isActive?.let{ it1 -> if (it1) 1 else 0 }?.let {
            it2 ->
            parcel.writeInt(
                it2
            )
        } }
        parcel.writeInt(alwaysShow?.let { 1 } ?: 0).apply{ alwaysShow?.let{ it1 -> if (it1) 1 else 0 }?.let {
            it2 ->
            parcel.writeInt(
                it2
            )
        } }
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * createFromParcel hands the Parcel to the private constructor. newArray returns a null-filled
     * array of the given size.
     */
    class Creator : Parcelable.Creator<Banner> {
        override fun createFromParcel(parcel: Parcel): Banner {
            return Banner(parcel)
        }

        override fun newArray(size: Int): Array<Banner?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which Android looks up by that name
         * when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Banner> = Creator()
    }
}
