/*
 * Shows the notes of the book taken from the parent ReaderContentsFragment as a vertical list, or
 * an empty-state layout when there are none. Notes are fetched through ReaderViewModel on every
 * resume. Swiping a row, or confirming the dialog opened by onNotePressed, sends a delete request,
 * and a non-empty result message triggers a reload. notesList mirrors the adapter's rows so that a
 * swiped position can be mapped back to its Note.
 */
package com.telvolix.reader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.reader.ReaderViewModel
import com.telvolix.reader.adapter.NoteClickCallback
import com.telvolix.reader.adapter.NoteLongPressCallback
import com.telvolix.reader.adapter.NotesAdapter
import com.telvolix.reader.model.DeleteNoteReq
import com.telvolix.reader.model.Note
import com.telvolix.util.BaseFragment
import com.telvolix.util.SharedPref
import com.telvolix.util.SwipeToDeleteCallback
import com.telvolix.util.showDeleteDialog
import kotlinx.android.synthetic.main.fragment_notes.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotesFragment : BaseFragment(), NoteLongPressCallback {

    private val viewModel: ReaderViewModel by viewModel()
    private val pref: SharedPref by inject()
    private lateinit var book: Book
    private lateinit var notesAdapter: NotesAdapter

    /**
     * Replaced only when a non-empty list arrives, so its indexes match the adapter rows that the
     * swipe handler reads.
     */
    private var notesList: ArrayList<Note> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The BaseFragment flag keeps the book lookup and the view setup to a single run even if
        // the view is created again; the parent must be a ReaderContentsFragment or the cast
        // throws.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            book = (parentFragment as ReaderContentsFragment).getBook()
            initViews()
        }
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated has already set book by the time this runs, so each return to the screen
        // re-fetches the notes.
        getNotesForBook(book.id!!)
    }

    private fun initViews() {
        // The parent fragment must implement NoteClickCallback, while this fragment handles the
        // NoteLongPressCallback side.
        notesAdapter = NotesAdapter(parentFragment as NoteClickCallback, this)

        val notesRecyclerView = requireView().notes_list
        notesRecyclerView.layoutManager = LinearLayoutManager(notesRecyclerView.context, RecyclerView.VERTICAL, false)
        notesRecyclerView.adapter = notesAdapter
        swipeToDeleteHandler()
    }

    private fun swipeToDeleteHandler() {
        val callback = object: SwipeToDeleteCallback(context!!) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val adapter = requireView().notes_list.adapter as NotesAdapter
                // The Note is read before the removals, and both lists drop the same index so they
                // stay aligned.
                val note = notesList[viewHolder.adapterPosition]

                notesList.removeAt(viewHolder.adapterPosition)
                adapter.removeAt(viewHolder.adapterPosition)

                // The request carries the content id and location, while note.id goes separately
                // and must be non-null.
                val deleteNoteReq = DeleteNoteReq(note.contentId, note.location)

                deleteNote(deleteNoteReq, note.id!!)
            }
        }

        ItemTouchHelper(callback).attachToRecyclerView(requireView().notes_list)
    }

    private fun getNotesForBook(bookId: Int) {
        // Each call adds another observer with this fragment as owner, and it acts only when
        // freshContent is non-null.
        viewModel.getNotesForBook(bookId).observe(this, Observer { notesUiModel ->
            notesUiModel.freshContent?.let {
                if (notesUiModel.list?.isNotEmpty() == true) {
                    requireView().empty_state_layout.visibility = View.GONE
                    // The cast assumes the view model hands back an ArrayList.
                    notesList = notesUiModel.list as ArrayList<Note>
                    notesAdapter.submitList(notesUiModel.list)

                    requireView().notes_list.visibility = View.VISIBLE
                } else {
                    requireView().empty_state_layout.visibility = View.VISIBLE
                    requireView().notes_list.visibility = View.GONE
                }
            }
        })
    }

    private fun deleteNote(deleteNoteReq: DeleteNoteReq, noteId: Int) {
        viewModel.deleteNote(deleteNoteReq, noteId).observe(this, Observer { genericUiModel ->
            genericUiModel.freshContent?.let {
                // A non-empty message means the note was deleted, so reload the list
                if (!genericUiModel.message.isNullOrEmpty()) {
                    getNotesForBook(book.id!!)
                }
            }
        })
    }

    override fun onNotePressed(note: Note) {
        // The delete runs only after the dialog is confirmed; unlike a swipe, the row stays
        // visible until the reload.
        showDeleteDialog(requireContext()) {
            val deleteNoteReq = DeleteNoteReq(note.contentId, note.location)

            deleteNote(deleteNoteReq, note.id!!)
        }
    }
}
