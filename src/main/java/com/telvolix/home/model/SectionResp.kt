package com.telvolix.home.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize requires Banner and SectionBooks to be Parcelable to compile.
 */
@Parcelize
data class SectionResp(
    @SerializedName("id") var id : Long = 1,
    @SerializedName("banner") var banner : Banner? = null,
    @SerializedName("list") var sections : List<SectionBooks>? = null
): Parcelable
