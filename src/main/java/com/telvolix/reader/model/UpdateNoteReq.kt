/*
 * Gson request body that changes an existing note's color and comment.
 */
package com.telvolix.reader.model

import com.google.gson.annotations.SerializedName

data class UpdateNoteReq(
    @SerializedName("note_id")
    var noteId: Int? = 0,

    @SerializedName("color")
    var color: String? = "",

    @SerializedName("comment")
    var comment: String? = ""
)
