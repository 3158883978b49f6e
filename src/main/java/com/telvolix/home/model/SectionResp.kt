/*
 * Holds a banner and a list of SectionBooks as one Room entity that Gson fills from JSON and that
 * can be parcelled.
 */
package com.telvolix.home.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Without an id in the JSON, every instance gets primary key 1.
 */
@Parcelize
@Entity
data class SectionResp(
    @PrimaryKey @SerializedName("id") var id : Long = 1,
    @SerializedName("banner") var banner : Banner? = null,
    @SerializedName("list") var sections : List<SectionBooks>? = null
): Parcelable
