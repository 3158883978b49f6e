/*
 * Shows every book in the user's library in a RecyclerView, swapping to an empty-state layout when
 * there is nothing to show, and opens a detail dialog for a chosen book. The adapter calls back
 * into showBookDetailDialog through TabCallback. The dialog hands navigation to LibraryUtilClass,
 * which wraps the parent fragment, or starts a confirmed removal. Book lists and delete results
 * come from LibraryViewModel LiveData, and a delete that reports a message triggers a fresh fetch.
 * Users on the "lite" plan never see Premium-tariff books.
 */
package com.telvolix.library.fragment

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.library.LibraryViewModel
import com.telvolix.library.adapter.LibraryBookAdapter
import com.telvolix.library.callback.LibraryCallBack
import com.telvolix.library.callback.LibraryUtilClass
import com.telvolix.library.callback.TabCallback
import com.telvolix.util.BaseFragment
import com.telvolix.util.DeleteDialog
import com.telvolix.util.SharedPref
import com.telvolix.util.SpaceItemDecoration
import com.telvolix.util.genericShareReferral
import com.telvolix.util.loadImageWithGlide
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import com.telvolix.util.showToast
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Tab showing all books in the user's library.
 */
class AllTabFragment : BaseFragment(), TabCallback {

    /**
     * Assigned only in initViews, so list updates that arrive before the first onViewCreated would
     * hit an uninitialized lateinit.
     */
    private lateinit var bookAdapter: LibraryBookAdapter
    private val viewModel: LibraryViewModel by viewModel()
    private val pref: SharedPref by inject()
    private lateinit var deleteDialog: DeleteDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_all_tab)
    }

    override fun onResume() {
        super.onResume()
        // Each resume fetches again, so the first display runs getLibraryBooks twice: once from
        // onViewCreated and once here.
        getLibraryBooks()
    }

    /**
     * Init variables and controls .
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException unless the parent fragment implements LibraryCallBack. This
        // runs before initViews because the explore button and dialog handlers use
        // libraryUtilClass.
        libraryUtilClass = LibraryUtilClass(parentFragment as LibraryCallBack)
        deleteDialog = DeleteDialog(requireContext())
        // The guard keeps initViews and the first fetch to one run per root view. The helper and
        // delete dialog above are rebuilt on every onViewCreated.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            initViews()
            getLibraryBooks()
        }
    }

    override fun showBookDetailDialog(book: Book) {
        showDetailDialog(book)
    }

    /**
     * Set in onViewCreated; any use earlier than that throws.
     */
    private lateinit var libraryUtilClass: LibraryUtilClass

    /**
     * Init view and set click listener.
     */
    private fun initViews() {
        requireView().findViewById<Button>(R.id.explore_telvolix_button).setOnClickListener {
            libraryUtilClass.openExploreTab()
        }
        bookAdapter =
            LibraryBookAdapter(parentFragment as LibraryCallBack, this)
        requireView().findViewById<RecyclerView>(R.id.library_all_list)
            .addItemDecoration(SpaceItemDecoration(16))
        requireView().findViewById<RecyclerView>(R.id.library_all_list).adapter = bookAdapter
    }

    private fun updateListOfBooks(books: ArrayList<Book>) {
        val userPlanType = pref.userPlanTyp
        // Only the exact value "lite" filters. For example, books tariffed Premium and Free leave
        // just the Free one.
        if (!userPlanType.isNullOrEmpty() && userPlanType == "lite") {
            val liteUserBooks =
                books.filter { it.tariff != "Premium" }
            if (liteUserBooks.isNotEmpty()) {
                bookAdapter.submitList(liteUserBooks)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.empty_state_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.library_all_list).visibility = View.GONE
            }
        } else {
            bookAdapter.submitList(books)
        }
    }

    private fun getLibraryBooks() {
        viewModel.getLibraryBooks().observe(viewLifecycleOwner) {
            // Emissions with a null freshContent are ignored completely, including their loading
            // flag and error.
            if (it.freshContent != null) {
                showLoader(it.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
                // A null list leaves visibility untouched, while an empty list switches to the
                // empty state.
                if (it.list != null) {
                    if (!it.list.isNullOrEmpty()) {
                        requireView().findViewById<ConstraintLayout>(R.id.empty_state_layout).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.library_all_list).visibility = View.VISIBLE
                        // The cast throws if the view model emits a List that is not an ArrayList.
                        updateListOfBooks(it.list as ArrayList<Book>)
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.empty_state_layout)
                            .visibility = View.VISIBLE
                        // Clears and hides the covers held by the adapter, e.g. after removing the last book.
                        bookAdapter.submitList(emptyList())
                        requireView().findViewById<RecyclerView>(R.id.library_all_list).visibility = View.GONE
                    }
                }
                if (!it.error.isNullOrEmpty()) {
                    // Errors containing "Something went wrong" in any letter case are silently
                    // dropped. All other errors open a dialog.
                    if (!it.error!!.contains("Something went wrong", true)) {
                        showErrorDialog(requireContext(), it.error)
                    }
                }
            }
        }
    }

    private fun showDetailDialog(book: Book) {
        val dialogView = layoutInflater.inflate(R.layout.fragment_book_dialog, null)
        val thumbnail = dialogView.findViewById<ImageView>(R.id.book_image)
        val title = dialogView.findViewById<TextView>(R.id.book_title)
        val author = dialogView.findViewById<TextView>(R.id.author)
        val detailButton = dialogView.findViewById<Button>(R.id.book_details_button)
        val removeButton = dialogView.findViewById<Button>(R.id.remove_from_library_button)
        val shareButton = dialogView.findViewById<Button>(R.id.share_button)
        val closeButton = dialogView.findViewById<ImageView>(R.id.cancel)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        // Set the width of the dialog to match_parent
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        title.text = book.name
        loadImageWithGlide(thumbnail, book.thumbnail)
        author.text = book.author
        author.setOnClickListener {
            dialog.dismiss()
            // A missing authorId becomes 0 and a missing author name becomes an empty string.
            libraryUtilClass.navigateToAuthorPage(book.authorId ?: 0, book.author ?: "")
        }
        detailButton.setOnClickListener {
            dialog.dismiss()
            libraryUtilClass.navigateToBookDetail(book)
        }

        removeButton.setOnClickListener {
            dialog.dismiss()
            deleteDialog.showDialog {
                // Runs only after the user confirms in the delete dialog. A null book id throws
                // here.
                this@AllTabFragment.deleteFromLibrary(book.id!!)
            }
        }
        closeButton.setOnClickListener {
            dialog.dismiss()
        }

        shareButton.setOnClickListener {
            genericShareReferral(requireContext(), book.shareUrl)
        }
        // The dialog cannot be dismissed by back or an outside tap. It closes through the close
        // icon, author, details or remove; share leaves it open.
        dialog.setCancelable(false)
        dialog.show()
    }

    fun deleteFromLibrary(bookId: Int) {
        // Observes with the fragment itself as owner, not viewLifecycleOwner.
        viewModel.deleteBookLibrary(bookId)
            .observe(this) {
                if (it.freshContent != null) {
                    // A non-empty message counts as success and reloads the list. An error is
                    // shown as a toast, and both can happen for one emission.
                    if (!it.message.isNullOrEmpty()) {
                        getLibraryBooks()
                    }
                    if (!it.error.isNullOrEmpty()) {
                        showToast(requireContext(), it.error)
                    }
                }
            }
    }
}
