/*
 * Shows the books of one section in a list where each book can be saved to or removed from the
 * library, or opened on its detail screen. The first onViewCreated reads the section from the
 * navigation arguments and loads its books either by string id or by integer id. Each load path
 * then asks for the library books and builds the adapter only once those arrive, passing both
 * lists to it. Every ViewModel call returns LiveData observed with the fragment as owner, and
 * adapter clicks come back through the BookCallback overrides.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.home.HomeViewModel
import com.telvolix.home.adapter.BookListAdapter
import com.telvolix.home.callback.BookCallback
import com.telvolix.home.model.Book
import com.telvolix.home.model.SectionBooks
import com.telvolix.util.BaseFragment
import com.telvolix.util.checkConnectivity
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import com.telvolix.util.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

class BookListFragment : BaseFragment(), BookCallback {

    private val viewModel: HomeViewModel by viewModel()

    private lateinit var sectionBooks: SectionBooks
    private lateinit var bookAdapter: BookListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_book_list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag comes from BaseFragment and limits initViews to a single run per value of
        // hasInitializedRootView, so a repeated onViewCreated does not reload data or register the
        // observers again.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            initViews(arguments)
        }
    }

    override fun onResume() {
        super.onResume()
        // Connectivity is checked on every resume with an empty callback, so the only effect is
        // whatever checkConnectivity itself does.
        checkConnectivity(context!!, activity!!){}
    }

    private fun initViews(argument: Bundle?){
        argument?.let{
            sectionBooks = BookListFragmentArgs.fromBundle(it).sectionArg
        }

        // The section title read from the arguments becomes the app bar text.
        requireView().findViewById<TextView>(R.id.app_bar_text).text = sectionBooks.title

        requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            findNavController().popBackStack()
        }
        // A non-empty string id takes priority; for example, id "" with intId 7 falls through to
        // getBooksInSection(7).
        if(sectionBooks.id.isNotEmpty()){
            getSectionBySectionId(sectionBooks.id)
        }
        else{
            getBooksInSection(sectionBooks.intId)
        }

    }

    /**
     * A new adapter is created on each call, with the library list given to its constructor and
     * the section books submitted as the list items.
     */
    private fun setUpAdapter(books: List<Book>?, libraryBooks: List<Book>?){
        bookAdapter = BookListAdapter(this, libraryBooks)
        requireView().findViewById<RecyclerView>(R.id.book_detial_list).adapter = bookAdapter
        bookAdapter.submitList(books)
    }

    override fun saveOrRemoveBook(book: Book){
        // The book's current addedToLibrary flag decides the direction of the toggle, so a book
        // already in the library is removed.
        if(book.addedToLibrary){
            removeFromLibrary(book)
        }
        else{
            saveBookToLibrary(book)
        }
    }

    override fun navigateToBookDetailPage(book: Book) {
        val action = BookListFragmentDirections.actionBookListFragmentToBookDetailFragment(book)
        findNavController().navigate(action)

    }

    private fun getLibraryBooks(books: List<Book>?){
        // Each call adds a new observer, and every emission with non-null freshContent rebuilds
        // the adapter from the section books captured here.
        viewModel.getLibraryBooks().observe(this, Observer{ model ->
            model.freshContent?.let {
                setUpAdapter(books, model.list)
            }
        })
    }

    private fun getBooksInSection(sectionId: Int){
        viewModel.getBooksInSection(sectionId).observe(this, Observer{ model ->
            model.freshContent?.let {
                // Section books are not shown directly but are forwarded so they can be paired
                // with the library list first.
                model.data?.let{ getLibraryBooks(it.books)}
                if (!model.error.isNullOrEmpty()) {
                    showErrorDialog(context!!, model.error)}
            }
        })
    }
    private fun getSectionBySectionId(sectionId: String){
        viewModel.getSectionBySectionId(sectionId).observe(this, Observer{ model ->
            model.freshContent?.let {
                // In this path the books arrive in model.list, and an empty or null list never
                // reaches getLibraryBooks, so no adapter is set.
                showLoader(model.isLoading, requireView().findViewById(R.id.progressBar))
                model.list?.let {  if(it.isNotEmpty()) getLibraryBooks(model.list) }
                if (!model.error.isNullOrEmpty()) {
                    showErrorDialog(context!!, model.error)}
            }
        })
    }

    private fun saveBookToLibrary(book: Book){
        viewModel.saveBookToLibrary(book).observe(this, Observer{ model ->
            if (!model.message.isNullOrEmpty()) {
                // A non-empty message only triggers a toast with a fixed string resource; the
                // message text itself is not shown.
                showToast(context!!, getString(R.string.book_added))
            }

            if (!model.error.isNullOrEmpty()) {
                showErrorDialog(context!!, model.error)
            }
        })
    }

    private fun removeFromLibrary(book: Book){
        // Removal is keyed by the book id alone, while saving sends the whole Book.
        viewModel.removeBookFromLibrary(book.id!!).observe(this, Observer{ model ->
            if (!model.message.isNullOrEmpty()) {
                showToast(context!!, getString(R.string.book_removed))
            }

            if (!model.error.isNullOrEmpty()) {
                // Removal errors appear as a toast with the error text, whereas save errors open a
                // dialog.
                showToast(context!!, model.error)
            }
        })
    }
}
