/*
 * Parcelable section of Book items filled by Gson, with the JSON data array landing in books.
 */
package com.telvolix.home.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * intId has no SerializedName, so Gson can fill it only from a JSON key named intId.
 */
@Parcelize
data class SectionBooks(
    @SerializedName("id") var id : String = "",
    @SerializedName("title") var title : String? = "",
    @SerializedName("data") var books : List<Book>? = null,
    var intId : Int = 0
): Parcelable
