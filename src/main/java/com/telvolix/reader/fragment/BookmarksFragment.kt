/*
 * Shows the bookmarks of the book held by the parent ReaderContentsFragment and lets the user
 * delete them. The view is set up once; after that, every resume asks ReaderViewModel for the
 * bookmarks again. A swipe removes the row at once and then sends the delete. A press asks for
 * confirmation before it deletes. A delete reloads the list only when the view model reports a
 * fresh result with a message. bookmarksList is kept in the same order as the adapter so that a
 * swiped position can be turned into its Bookmark.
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
import com.telvolix.reader.adapter.BookmarkAdapter
import com.telvolix.reader.adapter.BookmarkCallback
import com.telvolix.reader.adapter.BookmarkLongPressCallback
import com.telvolix.reader.model.Bookmark
import com.telvolix.reader.model.DeleteBookmarkReq
import com.telvolix.util.BaseFragment
import com.telvolix.util.SharedPref
import com.telvolix.util.SwipeToDeleteCallback
import com.telvolix.util.showDeleteDialog
import kotlinx.android.synthetic.main.fragment_bookmarks.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements BookmarkLongPressCallback so the adapter can pass row presses to onBookmarkPressed.
 */
class BookmarksFragment : BaseFragment(), BookmarkLongPressCallback {
    private lateinit var book: Book
    private val viewModel: ReaderViewModel by viewModel()
    private val pref: SharedPref by inject()
    private lateinit var bookmarkAdapter: BookmarkAdapter
    /**
     * Each non-empty load replaces this list, and swipes remove from it. Its order must match the
     * adapter rows, or a swipe would delete the wrong bookmark.
     */
    private var bookmarksList: ArrayList<Bookmark> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getPersistentView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_bookmarks
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root view persists, so this guard keeps the adapter and the swipe helper from being
        // set up again when the view is recreated.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            // The cast throws unless the parent is a ReaderContentsFragment. onResume depends on
            // book being assigned here.
            book = (parentFragment as ReaderContentsFragment).getBook()
            initViews()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list picks up changes made elsewhere. book.id must not
        // be null.
        getBookmarksForBook(book.id!!)
    }

    private fun initViews() {
        // The parent must implement BookmarkCallback. This fragment receives the long-press
        // events.
        bookmarkAdapter = BookmarkAdapter(parentFragment as BookmarkCallback, this)
        requireView().bookmarks_list.layoutManager =
            LinearLayoutManager(requireView().bookmarks_list.context, LinearLayoutManager.VERTICAL, false)
        requireView().bookmarks_list.adapter = bookmarkAdapter
        swipeToDeleteHandler()
    }

    private fun swipeToDeleteHandler() {
        val swipeToDeleteCallback = object : SwipeToDeleteCallback(context!!) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val adapter = requireView().bookmarks_list.adapter as BookmarkAdapter
                // The bookmark is read before either removal, because removing shifts positions.
                // For example, swiping row 2 of 5 deletes that bookmark, and rows 3 and 4 become
                // rows 2 and 3.
                val bookmark = bookmarksList[viewHolder.adapterPosition]
                bookmarksList.removeAt(viewHolder.adapterPosition)
                adapter.removeAt(viewHolder.adapterPosition)
                // The request is identified by contentId and location. The bookmark id is passed
                // to the view model separately.
                deleteBookmark(
                    DeleteBookmarkReq(bookmark.contentId, bookmark.location),
                    bookmark.id!!
                )
            }
        }
        ItemTouchHelper(swipeToDeleteCallback).attachToRecyclerView(requireView().bookmarks_list)
    }

    private fun getBookmarksForBook(bookId: Int) {
        viewModel.getBookmarksForBook(bookId).observe(this, Observer { uiModel ->
            if (uiModel.freshContent != null && uiModel.list != null) {
                if (!uiModel.list.isNullOrEmpty()) {
                    requireView().empty_state_layout.visibility = View.GONE
                    // The cast requires the view model to deliver an ArrayList. The same list
                    // object then serves the swipe lookup.
                    bookmarksList = uiModel.list as ArrayList
                    bookmarkAdapter.submitList(uiModel.list)
                    requireView().bookmarks_list.visibility = View.VISIBLE
                } else {
                    requireView().empty_state_layout.visibility = View.VISIBLE
                    requireView().bookmarks_list.visibility = View.GONE
                }
            }
        })
    }

    private fun deleteBookmark(deleteBookmarkReq: DeleteBookmarkReq, bookmarkId: Int) {
        viewModel.deleteBookmark(deleteBookmarkReq, bookmarkId)
            .observe(this, Observer { uiModel ->
                if (uiModel.freshContent != null && !uiModel.message.isNullOrEmpty()) {
                    getBookmarksForBook(book.id!!)
                }
            })

    }

    override fun onBookmarkPressed(bookmark: Bookmark) {
        // Unlike a swipe, this removes nothing locally. The row disappears when the reload that
        // follows a successful delete arrives.
        showDeleteDialog(context!!) {
            deleteBookmark(
                DeleteBookmarkReq(bookmark.contentId, bookmark.location),
                bookmark.id!!
            )
        }
    }


}
