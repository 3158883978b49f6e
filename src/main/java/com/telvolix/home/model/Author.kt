/*
 * Gson-mapped author record made Parcelable by @Parcelize so it can travel in a Bundle; every
 * field is nullable, with id defaulting to 0 and the text fields to empty strings.
 */
package com.telvolix.home.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Author(
    @SerializedName("id")
    val id: Int? = 0,

    @SerializedName("name")
    val name: String? = "",

    @SerializedName("image")
    val image: String? = "",

    @SerializedName("phone_number")
    val phoneNumber: String? = "",

    @SerializedName("about")
    val about: String? = "",

    @SerializedName("created_at")
    val createdAt: String? = "",

    ) : Parcelable
