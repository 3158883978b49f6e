/*
 * Hosts the library's tab pager and sends the user from a chosen book to its detail page, its
 * author page or the reader. onViewCreated builds the pager and tabs once and shows a welcome
 * screen on the first visit. onResume refreshes the cached user and the connectivity flag.
 * navigateToBookReader reads both of them to decide between the details dialog, a local file, an
 * online link and an offline error.
 */
package com.telvolix.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.telvolix.R
import com.telvolix.account.callback.LogoutClass
import com.telvolix.account.model.UpdateUserDetailReq
import com.telvolix.auth.model.UserData
import com.telvolix.home.HomeViewModel
import com.telvolix.home.model.Book
import com.telvolix.landing.LandingEntryFragment
import com.telvolix.library.adapter.LibraryPagerAdapter
import com.telvolix.library.callback.LibraryCallBack
import com.telvolix.util.BaseFragment
import com.telvolix.util.SharedPref
import com.telvolix.util.checkConnectivity
import com.telvolix.util.setUpTabHeaders
import com.telvolix.util.showDateNumDialog
import com.telvolix.util.showErrorDialog
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

class LibraryFragment : BaseFragment(), LibraryCallBack {
    private val pref: SharedPref by inject()
    /**
     * Rebuilt on every onViewCreated and used for the explore move and for opening the reader.
     */
    private lateinit var logoutClass: LogoutClass
    /**
     * Set once the details dialog returns both a number and a birth date. After that, a missing
     * birth date no longer stops a book from opening.
     */
    var hideDialog: Boolean = false
    private val viewModel: HomeViewModel by viewModel()
    /**
     * Null until getUserData receives data. A null user makes both checks in navigateToBookReader
     * see empty values, so the dialog opens with a blank UserData.
     */
    private var user: UserData? = null
    /**
     * Starts false and changes only when the checkConnectivity callback reports. Until then, a
     * book that isn't downloaded gets the offline error.
     */
    private var connected: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getPersistentView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_library
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires this fragment to sit in a NavHostFragment whose parent is a
        // LandingEntryFragment; in any other host the casts throw.
        logoutClass = LogoutClass(
            (parentFragment as NavHostFragment).parentFragment as LandingEntryFragment
        )

        // onViewCreated can run again for the same fragment, and this flag keeps the adapter and
        // tab wiring to a single setup.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            setUpPagerAdapter()

            requireView()
                .findViewById<TabLayout>(R.id.tab)
                .setupWithViewPager(requireView().findViewById(R.id.view_pager))

            // Runs after setupWithViewPager, so the headers are styled on tabs that already exist.
            requireView().findViewById<TabLayout>(R.id.tab).setUpTabHeaders(requireContext())
        }

        // The flag is cleared before navigating, so the welcome screen appears only on the first
        // visit. The navigation waits until this fragment's add has completed, which gives its
        // view back the alpha that the fragment manager hid it with.
        if (pref.isFirstTimeInLibrary()) {
            pref.setFirstTimeInLibraryNotAnyMore()
            view.post { findNavController().navigate(R.id.action_libraryFragment_to_welcomeLibraryFragment) }
        }
    }

    override fun onResume() {
        super.onResume()
        getUserData()
        // The flag is updated through the callback rather than returned, so it may change after
        // onResume ends.
        checkConnectivity(requireContext(), requireActivity()) { connected = it }
    }

    private fun setUpPagerAdapter() {
        val viewPagerAdapter =
            LibraryPagerAdapter(requireContext(), childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = viewPagerAdapter
        // Keeps one page on each side of the current tab alive in childFragmentManager.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 1
    }

    override fun navigateToBookDetail(book: Book) {
        findNavController().navigate(
            LibraryFragmentDirections.actionLibraryFragmentToBookDetailFragment(
                book
            )
        )
    }

    override fun navigateToAuthorPage(authorId: Int, authorName: String) {
        findNavController().navigate(
            LibraryFragmentDirections.actionBookDetailFragmentToAuthorFragment(
                authorId, authorName
            )
        )
    }

    override fun moveToExploreTab() {
        logoutClass.onMoveToExplore()
    }

    override fun navigateToBookReader(book: Book) {
        // A missing phone number always asks for details; a missing birth date only while the dialog isn't suppressed
        if (user?.phoneNumber.isNullOrEmpty()
            || (user?.dob.isNullOrEmpty() && !hideDialog)
        )
            // The first callback sends the entered values to the server. The second re-reads the
            // user and suppresses future birth-date prompts only when both fields came back
            // non-empty.
            showDateNumDialog(requireContext(), user ?: UserData(),
                { name, date -> updateUserDetail(UpdateUserDetailReq(name, date)) },
                { number, dob ->
                    if (number.isNotEmpty() && dob.isNotEmpty()) {
                        hideDialog = true
                    }
                    getUserData()
                })
        else if (book.downloaded) {
            openDownloadedBook(book)
        } else if (connected) {
            // The reader gets the attachment with a trailing slash added.
            logoutClass.openReader("${book.attachment}/", book)
        } else
            showErrorDialog(requireContext(), getString(R.string.you_cant_read_this_book_while_offline))
    }

    private fun openDownloadedBook(book: Book) {
        // The file is named after the book id in app-private storage, e.g. id 42 gives
        // filesDir/42.epub.
        val file = File("${requireContext().filesDir}", "${book.id}.epub")
        logoutClass.openReader(file.absolutePath, book)
    }

    private fun updateUserDetail(req: UpdateUserDetailReq) {
        viewModel.updateUserDetail(req).observe(this, Observer {
            // Results without fresh content, or with an empty message, leave the cached user
            // unchanged.
            if (it.freshContent != null) {
                if (it.message?.isNotEmpty() == true) {
                    // Reads the saved details back, so the next book opens without asking again.
                    getUserData()
                }
            }
        })
    }

    private fun getUserData() {
        val userDetails = viewModel.getUserDetails()
        // Every resume asks again on the same stream, so the previous observer goes.
        userDetails.removeObservers(this)
        userDetails.observe(this, Observer {
            if (it.freshContent != null) {
                if (it.data != null) {
                    // A fresh result with null data keeps the previous user instead of clearing
                    // it.
                    user = it.data
                }
            }
        })
    }
}
