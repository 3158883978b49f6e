/*
 * Shows notes in a RecyclerView list, each row with a colour strip, the preview and comment text,
 * the page number and the creation date. ListAdapter diffs each new list through
 * GenericDiffCallback. The inner ViewHolder fills a row on every bind and routes taps and long
 * presses, with the row's note, to the two callbacks from the constructor.
 */
package com.telvolix.reader.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.reader.model.Note
import com.telvolix.util.GenericDiffCallback
import com.telvolix.util.dateToNormalFormatter

class NotesAdapter(private val callback: NoteClickCallback,
                   private val noteLongPressCallback: NoteLongPressCallback) :
    ListAdapter<Note, NotesAdapter.ViewHolder>(GenericDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.notes_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {

        fun bind(note: Note) {
            // The strip's colour comes from note.color, and a non-empty value that
            // Color.parseColor cannot read throws IllegalArgumentException out of bind.
            val leftView = v.findViewById<View>(R.id.left_view)
            // note.color must be a form Color.parseColor accepts, such as "#RRGGBB" or a colour
            // name; a note without one shows the reader's note blue.
            leftView.setBackgroundColor(
                if (note.color.isNullOrEmpty()) ContextCompat.getColor(v.context, R.color.colorBlueHighlight)
                else Color.parseColor(note.color)
            )

            val excerpt = v.findViewById<TextView>(R.id.note_excerpt_text)
            excerpt.text = note.preview

            val comment = v.findViewById<TextView>(R.id.note_comment_text)
            comment.text = note.comment

            val pageNum = v.findViewById<TextView>(R.id.note_page_num)
            pageNum.text = note.pageNum.toString()

            val date = v.findViewById<TextView>(R.id.note_date)
            // A null createdAt is passed as an empty string, so the formatter always gets a
            // non-null value.
            date.text = dateToNormalFormatter(note.createdAt ?: "")

            v.setOnClickListener { callback.onNoteClicked(note) }
            // Returning true marks the long press as consumed, so it does not also count as a tap.
            v.setOnLongClickListener {
                noteLongPressCallback.onNotePressed(note)
                true
            }
        }
    }

    fun removeAt(position: Int) {
        notifyItemRemoved(position)
    }
}
