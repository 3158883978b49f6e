/*
 * Receives the note of a long-pressed row from NotesAdapter.
 */
package com.telvolix.reader.adapter

import com.telvolix.reader.model.Note

interface NoteLongPressCallback {
    fun onNotePressed(note: Note)
}
