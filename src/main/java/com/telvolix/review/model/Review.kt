/*
 * Gson-mapped review record with its text, author fields, timestamps kept as raw strings, like and
 * dislike counts, and status and toxicity flags. Every field is nullable, so an explicit JSON null
 * overrides its default.
 */
package com.telvolix.review.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and keys missing from
 * the JSON keep these defaults. Only isLiked and toxicTypes default to null rather than false or
 * empty.
 */
data class Review(
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("comment")
    val comment: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("user_id")
    val userId: Int? = 0,
    @SerializedName("content_id")
    val contentId: Int? = 0,
    @SerializedName("email")
    val email: String? = "",
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("rating")
    val rating: Double? = 0.0,
    @SerializedName("like")
    val like: Int? = 0,
    @SerializedName("dislike")
    val dislike: Int? = 0,
    @SerializedName("is_public")
    val isPublic: Boolean? = false,
    @SerializedName("is_modified")
    val isModified: Boolean? = false,
    @SerializedName("is_deleted")
    val isDeleted: Boolean? = false,
    @SerializedName("is_active")
    val isActive: Boolean? = false,
    @SerializedName("is_toxic")
    val isToxic: Boolean? = false,
    @SerializedName("is_liked")
    val isLiked: Boolean? = null,
    @SerializedName("toxic_type")
    val toxicTypes: List<String>? = null
)
