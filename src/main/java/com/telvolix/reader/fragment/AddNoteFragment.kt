/*
 * Lets the user write or edit a note on a selected excerpt, and hands the result back through
 * SharedPref rather than returning a value. onViewCreated fills the lateinit fields from the
 * navigation arguments, sets the edit-mode flag, and then calls initViews, which shows the color
 * bar, excerpt and note and wires up Done and back.
 */
package com.telvolix.reader.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.util.SharedPref
import com.telvolix.util.getColorStringFromResource
import org.koin.android.ext.android.inject

class AddNoteFragment : Fragment() {

    private lateinit var cfiRange: String
    /**
     * Empty means the selection has no highlight yet, and initViews then replaces it with the
     * default blue highlight color.
     */
    private lateinit var color: String
    private lateinit var excerpt: String
    private lateinit var note: String
    private val pref: SharedPref by inject()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // fromBundle throws IllegalArgumentException if any of the four keys is missing or
            // null.
            cfiRange = AddNoteFragmentArgs.fromBundle(it).cfiArg
            color = AddNoteFragmentArgs.fromBundle(it).colorArg
            excerpt = AddNoteFragmentArgs.fromBundle(it).excerptArg
            note = AddNoteFragmentArgs.fromBundle(it).noteArg
        }

        // Edit mode is on when either note or color is non-empty (the selection already has a
        // note or highlight), and off otherwise.
        pref.setEditNoteMode(note.isNotEmpty() || color.isNotEmpty())

        // This call must come after the flag is set, because initViews replaces an empty color
        // with the default, which would make the flag always true.
        initViews()
    }

    private fun initViews() {
        if (color.isEmpty()) {
            color = getColorStringFromResource(R.color.colorBlueHighlight, context!!)
        }

        // The color string must be in a form Color.parseColor accepts, such as "#RRGGBB", or this
        // throws.
        requireView().findViewById<View>(R.id.left_view).setBackgroundColor(Color.parseColor(color))
        requireView().findViewById<TextView>(R.id.note_excerpt_text).text = excerpt
        requireView().findViewById<EditText>(R.id.note_editText).setText(note)
        requireView().findViewById<TextView>(R.id.done_text).setOnClickListener {

            requireView().findViewById<EditText>(R.id.note_editText).clearFocus()
            // save the note and go back
            if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.note_editText).text.toString())) {
                pref.setChapterNoteAdded(true)
                pref.setNoteAdded(requireView().findViewById<EditText>(R.id.note_editText).text.toString())
            }
            findNavController().popBackStack()
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // Back throws away the typed text and clears the chapter-note flag, and since the
            // callback is tied to viewLifecycleOwner it is removed along with the view.
            pref.setChapterNoteAdded(false)
            findNavController().popBackStack()
        }
    }
}
