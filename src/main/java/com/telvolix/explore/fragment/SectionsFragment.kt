/*
 * Shows a list of the sections under one parent, named by the "parentName" navigation argument,
 * and handles the book and section callbacks from that list. initViews runs only on the first
 * onViewCreated, when hasInitializedRootView is still false, so later calls neither re-read
 * arguments nor add more observers. Section data and library saves or removals arrive as LiveData
 * from ExploreViewModel. A book's addedToLibrary flag changes only when the view model reports a
 * message.
 */
package com.telvolix.explore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.explore.ExploreViewModel
import com.telvolix.home.adapter.SectionAdapter
import com.telvolix.home.callback.HomeBookCallback
import com.telvolix.home.callback.SectionCallback
import com.telvolix.home.model.Book
import com.telvolix.home.model.SectionBooks
import com.telvolix.model.GenericUIModel
import com.telvolix.model.ListUIModel
import com.telvolix.util.BaseFragment
import com.telvolix.util.SharedPref
import com.telvolix.util.checkConnectivity
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import com.telvolix.util.showToast
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SectionsFragment : BaseFragment(), HomeBookCallback, SectionCallback {
  private lateinit var parentName : String
  private val viewModel: ExploreViewModel by viewModel()
  private lateinit var sectionAdapter: SectionAdapter
  private val pref: SharedPref by inject()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_sections)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (!hasInitializedRootView) {
      hasInitializedRootView = true
      initViews(arguments)
    }
  }

  override fun onResume() {
    super.onResume()
    // This check runs on every resume, not only on first creation. The callback passed to it is
    // empty.
    checkConnectivity(requireContext(), requireActivity()) {}
  }

  private fun initViews(arguments: Bundle?) {
    val backArrow = requireView().findViewById<ImageView>(R.id.back_arrow)
    backArrow.setOnClickListener { findNavController().popBackStack() }
    arguments?.let {
      val args = SectionsFragmentArgs.fromBundle(arguments)
      parentName = args.parentName
    }
    val title = requireView().findViewById<TextView>(R.id.app_bar_text)
    title.text = parentName
    // The fragment acts as both the HomeBookCallback and the SectionCallback, so book taps,
    // library toggles and "see all" all come back to the overrides below.
    sectionAdapter = SectionAdapter(this, this, null)
    val sectionsList = requireView().findViewById<RecyclerView>(R.id.sections_list)
    sectionsList.adapter = sectionAdapter
    getSectionsFromParent(parentName)
  }

  private fun getSectionsFromParent(parentName: String) {
    // The fragment itself is the lifecycle owner here. Because the init guard lets this run only
    // once, a single observer is added.
    viewModel.getSectionsFromParent(parentName).observe(this, Observer<ListUIModel<SectionBooks>> {
      // Updates whose freshContent is null are ignored entirely, including their loading state.
      if (it != null && it.freshContent != null) {
        showLoader(it.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
        // A null or empty list leaves the list already shown in place rather than clearing it.
        if(!it.list.isNullOrEmpty()) {
          sectionAdapter.submitList(it.list)
        }
        if (!it.error.isNullOrEmpty()) {
          showErrorDialog(requireContext(), it.error)
        }
      }
    })
  }

  private fun saveBookToLibrary(book: Book) {
    viewModel.saveBookToLibrary(book).observe(this, Observer<GenericUIModel> {
      // Message and error are checked separately, so an update that carries both marks the book
      // and shows both toasts.
      if (!it.message.isNullOrEmpty()) {
        book.addedToLibrary = true
        showToast(requireContext(), getString(R.string.book_added))
      }
      if (!it.error.isNullOrEmpty()) {
        showToast(requireContext(), it.error)
      }
    })
  }

  private fun removeBookFromLibrary(book: Book) {
    // A book with a null id throws NullPointerException here before any request is made.
    viewModel.removeBookFromLibrary(book.id!!).observe(this, Observer<GenericUIModel> {
      if (!it.message.isNullOrEmpty()) {
        book.addedToLibrary = false
        showToast(requireContext(), getString(R.string.book_removed))
      }
      if (!it.error.isNullOrEmpty()) {
        showToast(requireContext(), it.error)
      }
    })
  }

  override fun saveOrRemoveBook(book: Book) {
    // The flag flips only after the view model reports success. A second tap before then sends the
    // same request again.
    if (book.addedToLibrary) {
      removeBookFromLibrary(book)
    } else {
      saveBookToLibrary(book)
    }
  }

  override fun navigateToBookDetailPage(book: Book) {
    val action = SectionsFragmentDirections.actionSectionsFragmentToBookDetailFragment(book)
    findNavController().navigate(action)
  }

  override fun seeAllBooksForSection(section: SectionBooks) {
    // The new SectionBooks carries only the title and this converted id, so the book list loads
    // the section by its numeric id.
    val action = SectionsFragmentDirections.actionSectionsFragmentToBookListFragment(SectionBooks(
        title = section.title,
        intId = section.id.toInt()
    ))
    findNavController().navigate(action)
  }
}
