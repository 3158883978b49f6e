/*
 * Fills the header from the authorId and authorName arguments, then starts two independent chains
 * on HomeViewModel. One fetches the author's details; the other fetches the library list and then
 * the author's books. Every observer skips emissions whose freshContent is null. Saving or
 * removing a book goes through the same view model and reports back with a toast or an error
 * dialog.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.home.HomeViewModel
import com.telvolix.home.adapter.AuthorBookAdapter
import com.telvolix.home.callback.BookCallback
import com.telvolix.home.model.Book
import com.telvolix.util.BaseFragment
import com.telvolix.util.loadImageWithGlide
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import com.telvolix.util.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The author page, opened from a book's detail page with authorId and authorName: the author's
 * picture and details, and their books. A book opens its detail page.
 */
class AuthorFragment : BaseFragment(), BookCallback {

    /**
     * Koin's viewModel delegate is scoped to this fragment, so every request below goes to the
     * same instance.
     */
    private val viewModel: HomeViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view comes from BaseFragment. The hasInitializedRootView check below keeps the setup
        // to one run while that flag stays true, even if onViewCreated is called again.
        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_author)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the flag first means a second onViewCreated on the same view neither refetches
        // nor adds more observers.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            // getInt returns 0 when the key is absent, so both fetches would then ask for author
            // 0.
            val authorId = requireArguments().getInt("authorId")
            requireView().findViewById<TextView>(R.id.app_bar_text).text = requireArguments().getString("authorName")
            // The name from the arguments stays visible until a fetched author replaces it.
            requireView().findViewById<TextView>(R.id.author_name).text = requireArguments().getString("authorName")
            requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
                findNavController().popBackStack()
            }
            // The two requests don't wait for each other, so the details and the book list can
            // arrive in either order.
            getAuthor(authorId)
            getLibraryBooks(authorId)
        }
    }

    private fun getAuthor(authorId: Int) {
        viewModel.getAuthorById(authorId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                // The loader follows each fresh emission's isLoading, so it shows while loading
                // and is hidden by a later emission that carries data or an error.
                showLoader(model.isLoading, requireView().findViewById(R.id.progressBar))
                model.data?.let { author ->
                    requireView().findViewById<TextView>(R.id.author_name).text = author.name
                    requireView().findViewById<TextView>(R.id.author_about).text = author.about
                    loadImageWithGlide(requireView().findViewById(R.id.author_image), author.image)
                }
                // An empty error string counts as no error; only a non-empty one opens the dialog.
                if (model.error?.isNotEmpty() == true) {
                    showErrorDialog(requireContext(), model.error)
                }
            }
        })
    }

    /**
     * As on the detail page, the author's books are fetched once the library list arrives, so
     * each card shows whether its book is saved.
     */
    private fun getLibraryBooks(authorId: Int) {
        viewModel.getLibraryBooks().observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                // Each fresh library emission starts another getBooksByAuthor observation. The
                // list is passed on even when it is null.
                getAuthorBooks(authorId, model.list)
            }
        })
    }

    private fun getAuthorBooks(authorId: Int, libraryBooks: List<Book>?) {
        viewModel.getBooksByAuthor(authorId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                // A new adapter is built and attached for each fresh emission. Its saved-state
                // check therefore uses the library snapshot from the emission that started this
                // fetch.
                val authorAdapter = AuthorBookAdapter(callback = this, libraryBooks = libraryBooks)
                requireView().findViewById<RecyclerView>(R.id.author_books_list).adapter = authorAdapter
                authorAdapter.submitList(model.list)
            }
        })
    }

    override fun saveOrRemoveBook(book: Book) {
        // The branch is picked from addedToLibrary at click time. Removal needs a non-null
        // book.id, or !! throws.
        val result = if (book.addedToLibrary) viewModel.removeBookFromLibrary(book.id!!) else viewModel.saveBookToLibrary(book)
        // The toast text is chosen from the same flag as the call. The server's message only has
        // to be non-empty; its wording is never shown.
        val done = if (book.addedToLibrary) R.string.book_removed else R.string.book_added
        result.observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.message?.isNotEmpty() == true) {
                    showToast(requireContext(), getString(done))
                }
                if (model.error?.isNotEmpty() == true) {
                    showErrorDialog(requireContext(), model.error)
                }
            }
        })
    }

    override fun navigateToBookDetailPage(book: Book) {
        // Safe Args passes the whole Book, so the detail page starts from this object rather than
        // refetching by id.
        findNavController().navigate(R.id.action_authorFragment_to_bookDetailFragment, BookDetailFragmentArgs(book).toBundle())
    }
}
