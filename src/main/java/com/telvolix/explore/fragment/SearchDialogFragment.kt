/*
 * Runs a full-screen, title-less search dialog. It fills the query field from the navigation
 * argument and asks the view model for suggestions on each non-empty edit. Suggestions are shown
 * in a list whose adapter gets this fragment as its SearchDialogCallback. The keyboard's search
 * action sends a SearchReq through searchResultClicked, which navigates to the result screen. The
 * input method manager is set in onViewCreated and then used by onResume, onPause and
 * onSaveInstanceState. The back arrow and the system back press both pop the back stack.
 */
package com.telvolix.explore.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.explore.ExploreViewModel
import com.telvolix.explore.adapter.SearchDialogAdapter
import com.telvolix.explore.callback.SearchDialogCallback
import com.telvolix.explore.model.SearchReq
import com.telvolix.util.SharedPref
import com.telvolix.util.showErrorDialog
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchDialogFragment : DialogFragment(), SearchDialogCallback {

    private val viewModel: ExploreViewModel by viewModel()
    private val pref: SharedPref by inject()
    /**
     * Stays empty when the dialog is opened without arguments, and an empty value leaves the field
     * unfilled.
     */
    private var searchText = ""

    private lateinit var searchDialogAdapter: SearchDialogAdapter
    /**
     * Assigned in onViewCreated, so every later lifecycle method that reads it depends on the view
     * having been created first.
     */
    private lateinit var imm: InputMethodManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before the dialog's content is added, so the title bar
        // is removed here, while the dialog is being built.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Stretches the dialog to the whole screen, and the transparent background below
            // removes the default dialog frame so only the layout's own background shows.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // With no arguments the field is not filled. With arguments, fromBundle throws if
        // searchArg is missing or null.
        arguments?.let {
            val args = SearchDialogFragmentArgs.fromBundle(it)
            searchText = args.searchArg
        }
        initViews()

        // Bound to the view lifecycle, so the callback is removed when the view is destroyed and
        // is not stacked again on re-creation.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            findNavController().popBackStack()
        }
    }

    override fun onResume() {
        super.onResume()
        // Forces the keyboard open each time the dialog resumes. onPause hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

    }

    private fun initViews() {
        // Filling the field happens before the TextWatcher is added further down, so a prefilled
        // query does not trigger a suggestion request.
        if (searchText.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.search_edit).setText(searchText)
        }
        requireView().findViewById<EditText>(R.id.search_edit).requestFocus()

        requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<ImageView>(R.id.clear_text).setOnClickListener {
            // Clearing the text goes through onTextChanged with an empty value, which hides this
            // clear icon.
            requireView().findViewById<EditText>(R.id.search_edit).setText("")
        }

        requireView().findViewById<EditText>(R.id.search_edit)
            .setOnEditorActionListener { _, actionId, _ ->
                val handled = actionId == EditorInfo.IME_ACTION_SEARCH
                // Only the search key is consumed. With an empty field it is still reported as
                // handled but nothing is sent. Other actions return false and keep their default
                // handling.
                if (handled) {
                    //Search action button clicked on Keyboard
                    requireView().findViewById<EditText>(R.id.search_edit).apply {
                        if (text.toString().isNotEmpty()) searchResultClicked(
                            SearchReq(name = text.toString())
                        )
                    }
                }
                handled
            }

        requireView().findViewById<EditText>(R.id.search_edit)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Empty text only hides the clear icon. No request is made, so the list keeps
                    // the last suggestions it showed.
                    if (s.isNullOrEmpty()) {
                        requireView().findViewById<ImageView>(R.id.clear_text).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ImageView>(
                            R.id.clear_text
                        ).visibility = View.VISIBLE
                        suggestBook(s.toString())
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        searchDialogAdapter = SearchDialogAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.search_req_list).adapter = searchDialogAdapter
    }

    private fun suggestBook(term: String) {
        val suggestions = viewModel.suggestBook(term)
        // Each keystroke asks again on the same stream, so the previous keystroke's observer goes.
        suggestions.removeObservers(this)
        suggestions.observe(this, Observer {

            // A result is handled only when freshContent is non-null. A null or empty list leaves
            // the adapter's previous list on screen.
            if (it.freshContent != null) {
                if (it.list.isNullOrEmpty().not()) {
                    searchDialogAdapter.submitList(it.list)
                }

                // Errors are shown unless they contain "Something went wrong" in any letter case.
                // For example, "something went wrong: timeout" is not shown, but "Network
                // unavailable" is.
                if (it.error.isNullOrEmpty().not() && it.error?.contains(
                        "Something went wrong",
                        ignoreCase = true
                    ) != true
                ) {
                    showErrorDialog(context!!, it.error)

                }

            }
        })

    }

    override fun searchResultClicked(req: SearchReq) {
        // The request travels as the searchReq argument of the generated navigation action.
        val action = SearchDialogFragmentDirections.actionSearchDialogToSearchResultFragment(req)
        findNavController().navigate(action)
    }

    override fun onPause() {
        super.onPause()
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Hides the keyboard using the view's window token. The token is null if the view is
        // already gone.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
