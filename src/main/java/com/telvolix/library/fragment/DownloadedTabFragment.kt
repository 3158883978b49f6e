/*
 * Shows the user's downloaded books in a three-column grid inside a parent fragment, which must
 * implement LibraryCallBack because it is cast to that type. On first view creation and on every
 * resume it observes the view model's downloaded books, switches between the grid and the
 * empty-state layout, and submits the list to the adapter. The adapter receives this fragment as
 * its TabCallback, so showBookDetailDialog opens a popup with author, detail, share and remove
 * actions. Removal asks for confirmation through DeleteDialog, deletes through the view model and
 * reloads the list when a message comes back.
 */
package com.telvolix.library.fragment

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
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
import com.telvolix.util.showToast
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DownloadedTabFragment : BaseFragment(), TabCallback {
    private val viewModel: LibraryViewModel by viewModel()
    private val pref: SharedPref by inject()
    private lateinit var downloadLayoutManager: GridLayoutManager
    private lateinit var bookAdapter: LibraryBookAdapter
    private lateinit var libraryUtilClass: LibraryUtilClass
    /**
     * Rebuilt on every onViewCreated, even when the persistent root view is reused.
     */
    internal lateinit var deleteDialog: DeleteDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_downloaded_tab)

    override fun onResume() {
        super.onResume()
        // Reloads the list each time the fragment comes back to the foreground, so the grid
        // reflects downloads or deletions made while it was hidden.
        getDownloadedBooks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the parent fragment is missing or is not a LibraryCallBack.
        libraryUtilClass = LibraryUtilClass(this.parentFragment as LibraryCallBack)
        deleteDialog = DeleteDialog(requireContext())
        // getPersistentView can return an already-built view, so the grid, adapter and button
        // listener are set up only the first time.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            initViews()
            getDownloadedBooks()
        }
    }

    override fun showBookDetailDialog(book: Book) {
        showDetailDialog(book)
    }

    private fun initViews() {
        requireView().findViewById<Button>(R.id.explore_telvolix_button).setOnClickListener {
            libraryUtilClass.openExploreTab()
        }

        bookAdapter = LibraryBookAdapter(
            this.parentFragment as LibraryCallBack,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.library_downloaded_list).addItemDecoration(
            SpaceItemDecoration(16)
        )
        // Three books per row; the item spacing of 16 is passed to SpaceItemDecoration.
        downloadLayoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.library_downloaded_list).layoutManager =
            downloadLayoutManager
        requireView().findViewById<RecyclerView>(R.id.library_downloaded_list).adapter =
            bookAdapter
    }

    private fun updateListOfBooks(books: ArrayList<Book>) {
        // This is the same list object as books, not a copy, so the reversal below also applies to
        // the list submitted in the non-lite branch: [A, B, C] is shown as [C, B, A].
        val updated = books as List<Book>
        books.reverse()
        // Lite plan users only see downloads that are neither premium nor platinum
        if (!pref.userPlanTyp.isNullOrEmpty() && pref.userPlanTyp!!.contains("lite", true)) {
            // Under a lite plan every book must have a non-null tariff, or this throws.
            val currentList = books.filter {
                    !it.tariff!!.contains("premium", true)
            }
            val newList = currentList.filter {
                !it.tariff!!.contains("platinum", true)
            }
            // If filtering leaves nothing, for example when all downloads are premium, the empty
            // state is shown, the grid is hidden and the adapter is not updated.
            if (newList.isNotEmpty())
                bookAdapter.submitList(newList)
            else {
                requireView().findViewById<ConstraintLayout>(R.id.empty_state_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.library_downloaded_list).visibility =
                    View.GONE
            }
        } else {
            // Plans that are null, empty or not lite get the full reversed list.
            bookAdapter.submitList(updated)
        }
    }

    private fun showDetailDialog(book: Book) {
        val dialogView = layoutInflater.inflate(R.layout.fragment_download_dialog, null)
        var bookImage = dialogView.findViewById<ImageView>(R.id.popup_book_image)
        var bookName = dialogView.findViewById<TextView>(R.id.download_popup_book_name)
        var author = dialogView.findViewById<TextView>(R.id.detail_popup_book_author)
        var bookDetailsButton = dialogView.findViewById<Button>(R.id.book_details_button)
        var removeButton = dialogView.findViewById<Button>(R.id.remove_from_downloads_button)
        var shareButton = dialogView.findViewById<Button>(R.id.share_button)
        var cancelButton = dialogView.findViewById<ImageView>(R.id.cancel)

        // Build the alert dialog
        val alertDialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()
        // Access the dialog window
        alertDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The transparent window background lets the inflated layout's own background show at full
        // width.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bookName.text = book.name
        loadImageWithGlide(bookImage, book.thumbnail)
        author.text = book.author

        author.setOnClickListener {
            alertDialog.dismiss()
            // A missing author id falls back to 0 and a missing name to an empty string.
            libraryUtilClass.navigateToAuthorPage(book.authorId ?: 0, book.author?: "")
        }
        bookDetailsButton.setOnClickListener {
            alertDialog.dismiss()
            libraryUtilClass.navigateToBookDetail(book)
        }
        removeButton.setOnClickListener {
            alertDialog.dismiss()
            // The popup is already closed, so the delete confirmation runs on its own; book.id
            // must be non-null.
            deleteDialog.showDialog {
                deleteFromDownloads(book.id!!)
            }
        }
        cancelButton.setOnClickListener { alertDialog.dismiss() }
        shareButton.setOnClickListener { genericShareReferral(requireContext(), book.shareUrl ) }
        // Tapping outside does not close the popup; only the cancel icon or an action does.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    private fun getDownloadedBooks() {
        // Emissions lacking fresh content or a list are ignored. An empty list shows the empty
        // state and submits an empty list, but does not hide the grid.
        viewModel.getDownloadedBooks().observe(viewLifecycleOwner, Observer {
            if (it.freshContent != null && it.list != null) {
                if (it.list?.isNotEmpty() == true) {
                    requireView().findViewById<ConstraintLayout>(R.id.empty_state_layout).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.library_downloaded_list).visibility =
                        View.VISIBLE
                    updateListOfBooks(it.list!! as ArrayList<Book>)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.empty_state_layout).visibility =
                        View.VISIBLE
                    updateListOfBooks(arrayListOf())
                }
            }
        })
    }

    internal fun deleteFromDownloads(bookId: Int) {
        // Observes with the fragment as lifecycle owner rather than its view. A non-empty message
        // reloads the downloads, a non-empty error is toasted, and both can happen for one
        // emission.
        viewModel.deleteBookDb(bookId).observe(this, Observer {
            if (it.freshContent != null){
                if (!it.message.isNullOrEmpty()){
                    Log.e("see", "reached")
                    getDownloadedBooks()
                }
                if (!it.error.isNullOrEmpty()){
                    showToast(requireContext(), it.error)
                }
            }
        })
    }

}
