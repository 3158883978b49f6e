/*
 * Receives the note of a tapped row from NotesAdapter.
 */
package com.telvolix.reader.adapter

import com.telvolix.reader.model.Note

interface NoteClickCallback {
    fun onNoteClicked(note: Note)
}
