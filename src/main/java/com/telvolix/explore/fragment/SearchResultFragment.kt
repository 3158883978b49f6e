/*
 * Shows the results of a book search that arrives as a navigation argument, and lets the user add
 * each result to their library or remove it. initViews reads the SearchReq, wires the app bar to
 * reopen the search dialog, then starts the search. When fresh search data arrives, handleResult
 * toggles the empty state and may log a failed search. The library books are then fetched, so the
 * adapter is built from both lists. The adapter reports taps back through the BookCallback
 * methods, which either open the book detail page or toggle library membership.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.explore.ExploreViewModel
import com.telvolix.explore.adapter.SearchResultAdapter
import com.telvolix.explore.model.SearchReq
import com.telvolix.explore.model.SearchResp
import com.telvolix.home.callback.BookCallback
import com.telvolix.home.model.Book
import com.telvolix.util.BaseFragment
import com.telvolix.util.EMAIL_PARAM
import com.telvolix.util.FAILED_BOOK_SEARCH_RESULT_EVENT
import com.telvolix.util.SEARCH_TEXT_PARAM
import com.telvolix.util.SharedPref
import com.telvolix.util.checkConnectivity
import com.telvolix.util.logTelvolixEvent
import com.telvolix.util.showLoader
import com.telvolix.util.showToast
import kotlinx.android.synthetic.main.fragment_search_result.view.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchResultFragment: BaseFragment(), BookCallback {

    private lateinit var searchResultAdapter: SearchResultAdapter
    private val viewModel: ExploreViewModel by viewModel()
    private lateinit var searchReq: SearchReq
    private val pref by lazy { getKoin().get<SharedPref>() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_search_result)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag lets initViews run only once per fragment instance, so a later onViewCreated on
        // the same instance does not wire the listeners or repeat the search.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            initViews(arguments)
        }
    }

    override fun onResume() {
        super.onResume()
        // Connectivity is checked again on every resume, and the callback does nothing.
        checkConnectivity(context!!, activity!!) { }
    }

    private fun initViews(arguments: Bundle?) {
        view!!.back_arrow.setOnClickListener { findNavController().popBackStack() }
        arguments?.let {
            // searchReq is lateinit and the next lines read it, so the arguments must be present.
            searchReq = SearchResultFragmentArgs.fromBundle(it).searchReq
        }
        view!!.app_bar_text.setText(searchReq.name)
        view!!.app_bar_text.setOnClickListener {
            // The dialog opens prefilled with the current query, or with "" when name is null.
            findNavController().navigate(SearchResultFragmentDirections.actionSearchResultFragmentToSearchDialog(searchReq.name?:""))
        }
        view!!.clear_text.setOnClickListener {
            findNavController().navigate(SearchResultFragmentDirections.actionSearchResultFragmentToSearchDialog(""))
        }
        search(searchReq)
    }

    private fun setUpAdapter(searchResult: List<Book>?, libraryBooks: List<Book>?){
        // A new adapter is built each time the library books arrive, and it receives the library
        // list together with the search results.
        searchResultAdapter = SearchResultAdapter(this, libraryBooks)
        view!!.search_result_list.adapter = searchResultAdapter
        searchResultAdapter.submitList(searchResult)
    }

    private fun getLibraryBooks(searchResult: List<Book>?)  = viewModel.getLibraryBooks().observe(this, Observer { model ->
        if(model.freshContent != null) {
            setUpAdapter(searchResult, model.list)
        }
    })

    private fun search(searchReq: SearchReq) = viewModel.search(searchReq).observe(this, Observer { model ->
        model.freshContent?.let {
            // The loader updates only when freshContent is non-null.
            showLoader(model.isLoading, view!!.progressBar)
            if (model.data != null) {
                handleResult(model.data!!)
                // The library fetch starts only after a result is handled, and it carries the
                // search results forward to setUpAdapter.
                getLibraryBooks(model.data?.result)
            }
        }
    })

    private fun saveBookToLibrary(book: Book) = viewModel.saveBookToLibrary(book).observe(this, Observer { model ->
        if(model.freshContent != null) {
            if(!model.message.isNullOrEmpty()){
                // The book's flag flips only when the response message is non-empty, and the list
                // is not submitted again.
                book.addedToLibrary = true
                showToast(context!!, getString(R.string.book_added))
            }
        }
    })

    /**
     * book.id must be non-null here.
     */
    private fun removeFromLibrary(book: Book) = viewModel.removeBookFromLibrary(book.id!!).observe(this, Observer { model ->
        if(model.freshContent != null) {
            if(!model.message.isNullOrEmpty()) {
                book.addedToLibrary = false
                showToast(context!!, getString(R.string.book_removed))
            }
        }
    })

    private fun handleResult(data: SearchResp) {
        // found must be non-null. When it is false, the empty group is shown and an event is
        // logged with the user's email and the query text.
        if(data.found!!) {
            view!!.empty_search_group.visibility = View.GONE
        } else {
            view!!.empty_search_group.visibility = View.VISIBLE
            activity.logTelvolixEvent(FAILED_BOOK_SEARCH_RESULT_EVENT) {
                it.putString(EMAIL_PARAM, pref.userEmail)
                it.putString(SEARCH_TEXT_PARAM, searchReq.name)
            }
        }
    }

    override fun saveOrRemoveBook(book: Book) {
        // addedToLibrary picks the action: true removes the book and false saves it.
        if(book.addedToLibrary) removeFromLibrary(book)
        else  saveBookToLibrary(book)
    }

    override fun navigateToBookDetailPage(book: Book) {
        val direction = SearchResultFragmentDirections.actionSearchResultFragmentToBookDetailFragment(book)
        findNavController().navigate(direction)
    }


}
