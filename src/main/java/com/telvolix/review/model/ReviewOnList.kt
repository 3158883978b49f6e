package com.telvolix.review.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One review in a page of GET v1/review (reviews and my_reviews). Parcelable, as it travels as a
 * navigation argument; the server sends is_toxic as 1 or 0 here.
 */
@Parcelize
data class ReviewOnList(
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("comment")
    val comment: String? = "",
    @SerializedName("email")
    val email: String? = "",
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("rating")
    val rating: Double? = 0.0,
    @SerializedName("like")
    val like: Int? = 0,
    @SerializedName("is_liked")
    val isLiked: Boolean? = null,
    @SerializedName("is_toxic")
    val isToxic: Int? = 0,
    @SerializedName("toxic_type")
    val toxicTypes: List<String>? = null
) : Parcelable
