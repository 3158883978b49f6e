/*
 * Shows the detail screen for one book. The screen is filled from the Book passed in the
 * navigation arguments, and on every resume the fragment asks the HomeViewModel again for user
 * data, download and library state, ratings, reviews and review status. Most of these LiveData
 * results are observed against the view lifecycle and handled only when freshContent is non-null.
 * The shared `book` object carries the downloaded and addedToLibrary flags. The lookups reset and
 * recompute these flags, and the click handlers and UI helpers read them. The library lookup feeds
 * its list into the related-book and author-book lookups so their adapters can mark saved books.
 * The fragment also serves as BookCallback and ReviewCallBack for its adapters.
 */
package com.telvolix.home.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.account.callback.LogoutClass
import com.telvolix.account.model.UpdateUserDetailReq
import com.telvolix.auth.model.UserData
import com.telvolix.home.HomeViewModel
import com.telvolix.home.adapter.AuthorBookAdapter
import com.telvolix.home.adapter.BookAdapter
import com.telvolix.home.adapter.GenreAdapter
import com.telvolix.home.callback.BookCallback
import com.telvolix.home.model.Book
import com.telvolix.landing.LandingEntryFragment
import com.telvolix.library.model.RateBookReq
import com.telvolix.review.adapter.ReviewAdapter
import com.telvolix.review.callback.ReviewCallBack
import com.telvolix.review.model.ReviewHelpfulReq
import com.telvolix.review.model.ReviewOnList
import com.telvolix.util.BaseFragment
import com.telvolix.util.SharedPref
import com.telvolix.util.SpaceItemDecoration
import com.telvolix.util.checkConnectivity
import com.telvolix.util.loadImageWithGlide
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import com.telvolix.util.showToast
import com.downloader.PRDownloader
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import kotlin.jvm.internal.Ref
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

/**
 * Acts as the callback for its own book and review adapters. It exposes internal members for the
 * separate listener and observer objects it creates.
 */
class BookDetailFragment : BaseFragment(), BookCallback, ReviewCallBack {

    /**
     * Resolved through Koin. Each data call in this fragment goes through it and returns LiveData
     * that is observed here.
     */
    private val viewModel by viewModel<HomeViewModel>()
    /**
     * Set in setViews from the grandparent LandingEntryFragment. It opens the reader and web
     * views, so it must be set before openDownloadedBook or a membership link result runs.
     */
    internal lateinit var logoutClass: LogoutClass
    /**
     * Holds the id returned by PRDownloader for the most recently started download.
     */
    private var downloadId = 0
    /**
     * The same list instance is given to GenreAdapter. updateListOfGenres changes it in place and
     * notifies the adapter, so it must never be reassigned.
     */
    private val listOfGenres: ArrayList<String> = arrayListOf()
    private val listOfAuthorBooks: ArrayList<Book> = arrayListOf()
    private val listOfRelatedBooks: ArrayList<Book> = arrayListOf()
    private lateinit var authorAdapter: AuthorBookAdapter
    private lateinit var relatedAdapter: BookAdapter
    private lateinit var genreAdapter: GenreAdapter
    /**
     * Read for the user's plan type before downloading, and written to flag a membership refresh
     * before the membership web view opens.
     */
    internal val pref: SharedPref by inject()
    /**
     * Filled by getUserData. It stays null until the first user details response with data
     * arrives, and a response without data keeps the previous value.
     */
    internal var user: UserData? = null
    /**
     * Holds at most the first two reviews from the last getReviews result. resetReviewsViews
     * empties it on each resume.
     */
    internal var listOfReviews: ArrayList<ReviewOnList> = arrayListOf()
    internal lateinit var reviewAdapter: ReviewAdapter
    /**
     * Set only from the navigation arguments on the first view creation. Its id is read with !! on
     * resume, so the argument must carry an id. Its downloaded and addedToLibrary flags are
     * changed in place by this fragment.
     */
    internal lateinit var book: Book
    /**
     * The current user's own review, taken from the first entry of userReviews. A null value means
     * the user has no review, which switches the review section to the write-a-review layout.
     */
    private var userReview: ReviewOnList? = null
    private var notNowClicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The layout is inflated through BaseFragment's getPersistentView. onViewCreated uses
     * hasInitializedRootView so the one-time setup runs only while that flag is false.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_book_detail)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the flag first means later onViewCreated calls for the same root view skip the
        // argument read and view binding.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            // Arguments are required. Without them `book` stays uninitialized, and the setViews
            // call below throws UninitializedPropertyAccessException.
            arguments?.let {
                val args = BookDetailFragmentArgs.fromBundle(it)
                book = args.bookArg
            }

            // Both lookups reset their flag on `book` to false and correct it when their results
            // arrive. setViews draws its first state from whatever the flags hold at that moment,
            // and the later results redraw it.
            getDownloadedBooks()
            getLibraryBooks()
            setViews(book)
        }
    }

    /**
     * The read button is disabled offline only for a book that is not downloaded, so a downloaded
     * copy stays readable without a connection. The download and library layouts follow
     * connectivity in every case.
     */
    private fun handleClickListening(isConnected: Boolean) {
        if (!book.downloaded)
            requireView().findViewById<Button>(R.id.read_button)?.isEnabled = isConnected
        requireView().findViewById<ConstraintLayout>(R.id.download_layout)?.isEnabled = isConnected
        requireView().findViewById<ConstraintLayout>(R.id.add_to_library_layout)?.isEnabled = isConnected
    }


    /**
     * Runs on each return to the screen. It re-queries everything so that changes made on other
     * screens, such as a new review or rating, show up here.
     */
    override fun onResume() {
        super.onResume()

        // Must run before getReviews. It clears the old user review and hides the review views, so
        // a result without reviews does not leave stale entries visible.
        resetReviewsViews()
        getUserData()
        getBookById(book.id.toString())
        getDownloadedBooks()
        getLibraryBooks()
        // getReviews falls back to id 0 when the id is missing, but the rating and status calls
        // below use !!, so a null id throws there.
        getReviews(book.id ?: 0)
        getUserRatingForBook(book.id!!)
        getUserStatusForBook(book.id!!)

        // The callback receives the current connectivity state as a Boolean and reapplies the
        // enabled state of the action buttons.
        checkConnectivity(requireContext(), requireActivity()) {
            handleClickListening(it)
        }
    }

    /**
     * Each call adds one more SpaceItemDecoration. It is only called from setViews, which runs
     * once per root view, so the list gets a single decoration.
     */
    private fun setReviewRecycler() {
        reviewAdapter = ReviewAdapter(this@BookDetailFragment)
        requireView().findViewById<RecyclerView>(R.id.review_list).addItemDecoration(SpaceItemDecoration(1))
        requireView().findViewById<RecyclerView>(R.id.review_list).adapter = reviewAdapter
    }

    /**
     * One-time binding of static book data and click listeners. The live parts, such as flags,
     * rating, reviews, related and author books, are refreshed by the lookups.
     */
    private fun setViews(book: Book) {
        // The fragment must sit inside a NavHostFragment whose parent is a LandingEntryFragment.
        // With any other hosting, these casts throw.
        logoutClass = LogoutClass(((this.parentFragment as NavHostFragment).parentFragment as LandingEntryFragment))
        setReviewRecycler()

        requireView().findViewById<ImageView>(R.id.share).setOnClickListener(ShareClickListener(this, book))

        requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<TextView>(R.id.app_bar_text).text = book.name

        loadImageWithGlide(requireView().findViewById(R.id.book_image), book.thumbnail)

        requireView().findViewById<TextView>(R.id.book_name).text = book.name

        requireView().findViewById<TextView>(R.id.book_author).text = book.author

        // When the author id or name is missing, id 0 and an empty name are passed to the author
        // screen.
        requireView().findViewById<TextView>(R.id.book_author).setOnClickListener {
            findNavController().navigate(BookDetailFragmentDirections.actionBookDetailFragmentToAuthorFragment(book.authorId
                    ?: 0, book.author ?: ""))
        }

        // Shared with the read button listener, which may change it
        val hideDialog = Ref.BooleanRef()
        // Starts false. setViews runs once per root view, so one flag box is shared by the read
        // listener for the whole life of that view.
        hideDialog.element = false
        requireView().findViewById<Button>(R.id.read_button).setOnClickListener(ReadClickListener(this, hideDialog, book))
        downloadedUI(book)
        savedToLibraryUI(book)
        // Whether a click downloads or deletes is decided by book.downloaded at the moment of the
        // click, not at binding time.
        requireView().findViewById<ConstraintLayout>(R.id.download_layout).setOnClickListener {
            downloadOrDeleteDownloadedBook()
        }
        requireView().findViewById<ConstraintLayout>(R.id.add_to_library_layout).setOnClickListener {
            saveOrRemove(book)
        }

        // The rating string is parsed as a float, for example "4.5" becomes 4.5f. A non-numeric
        // string would throw NumberFormatException. A null or empty rating shows zero stars.
        if (!book.rating.isNullOrEmpty()) {
            requireView().findViewById<SimpleRatingBar>(R.id.book_rate_indicator).rating = book.rating!!.toFloat()

        } else {
            requireView().findViewById<SimpleRatingBar>(R.id.book_rate_indicator).rating = 0f
        }

        // Clicks on the user's own rating bar are handled by a RateClickListener that holds this
        // fragment and the book.
        requireView().findViewById<SimpleRatingBar>(R.id.book_rating).setOnClickListener(RateClickListener(this, book))

        // The page count is followed by the localized pages word, for example 320 becomes "320 "
        // plus that string.
        requireView().findViewById<TextView>(R.id.length_of_book).text = book.numPage.toString() + " " + getString(R.string.pages)
        // The raters count stays hidden when the count is null. getBookById later overwrites it
        // with the server's value.
        if (book.rateUserCount != null) {
            requireView().findViewById<TextView>(R.id.book_raters_count).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.book_raters_count).text = "(" + book.rateUserCount + ")"
        }
        requireView().findViewById<TextView>(R.id.format).text = book.type
        requireView().findViewById<TextView>(R.id.publisher).text = book.publisher
        requireView().findViewById<TextView>(R.id.released_date).text = book.publishedDate
        requireView().findViewById<TextView>(R.id.description).text = book.description

        // The adapter is created over listOfGenres before getBookGenres runs, so the result can
        // fill the same list in place.
        genreAdapter = GenreAdapter(listOfGenres)
        requireView().findViewById<RecyclerView>(R.id.book_categories_list).adapter = genreAdapter
        getBookGenres(book.id ?: 0)

        // An empty ReviewOnList opens the write-review screen for a new review. editReview uses
        // the same destination with an existing review.
        requireView().findViewById<TextView>(R.id.write_a_review).setOnClickListener {
            findNavController().navigate(BookDetailFragmentDirections.actionBookDetailFragmentToWriteReviewFragment(book, ReviewOnList()))
        }
    }

    /**
     * A response can carry both a message and an error. Each is handled on its own, and only a
     * non-empty message triggers a reload of the user data.
     */
    internal fun updateUserDetail(userDetailReq: UpdateUserDetailReq) {

        viewModel.updateUserDetail(userDetailReq).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.message?.isNotEmpty() == true) {
                    // Reads the saved details back, so the next Read opens the reader.
                    getUserData()
                }
                if (model.error?.isNotEmpty() == true) {
                    // Errors are shown in a dialog rather than a toast, and the stored user data
                    // is left as it was.
                    showErrorDialog(requireContext(), model.error)
                }
            }
        })
    }

    /**
     * Each call registers a new observer that replaces `user` whenever fresh data arrives. Null
     * data keeps the previous user.
     */
    internal fun getUserData() {
        viewModel.getUserDetails().observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.data != null)
                    user = model.data
            }
        })
    }

    /**
     * Flips the flag first and then acts on the new value. For example, true becomes false, which
     * calls removeFromLibrary and switches the label back to the add text. The label and icon
     * change right away, before the server replies.
     */
    private fun saveOrRemove(book: Book) {
        book.addedToLibrary = !book.addedToLibrary
        if (!book.addedToLibrary) {
            removeFromLibrary(book.id!!)
            requireView().findViewById<TextView>(R.id.add_to_library_text).text = getString(R.string.add_to_library)
            requireView().findViewById<ImageView>(R.id.add_to_library).setImageResource(R.drawable.ic_add_book_button)
        } else {
            saveBookToLibrary(book)
            requireView().findViewById<TextView>(R.id.add_to_library_text).text = getString(R.string.remove_from_library)
            requireView().findViewById<ImageView>(R.id.add_to_library).setImageResource(R.drawable.ic_add_success)
        }
    }

    /**
     * Draws the library button from the flag alone. When the book is in the library, the text
     * offers removal and the success icon is shown.
     */
    private fun savedToLibraryUI(book: Book) {
        if (!book.addedToLibrary) {
            requireView().findViewById<TextView>(R.id.add_to_library_text).text = getString(R.string.add_to_library)
            requireView().findViewById<ImageView>(R.id.add_to_library).setImageResource(R.drawable.ic_add_book_button)
        } else {
            requireView().findViewById<TextView>(R.id.add_to_library_text).text = getString(R.string.remove_from_library)
            requireView().findViewById<ImageView>(R.id.add_to_library).setImageResource(R.drawable.ic_add_success)
        }
    }

    /**
     * Draws the download button from the flag alone. This is the same text and icon pair that
     * deleteBookFromDownload sets after a delete.
     */
    private fun downloadedUI(book: Book) {
        if (book.downloaded) {
            requireView().findViewById<TextView>(R.id.download_text).text = getString(R.string.downloaded)
            requireView().findViewById<ImageView>(R.id.download).setImageResource(R.drawable.ic_add_success)
        } else {
            requireView().findViewById<TextView>(R.id.download_text).text = getString(R.string.download)
            requireView().findViewById<ImageView>(R.id.download).setImageResource(R.drawable.ic_download)
        }
    }

    /**
     * A downloaded book is deleted. Any other book goes through the plan checks before it
     * downloads.
     */
    private fun downloadOrDeleteDownloadedBook() {
        if (!book.downloaded) {
            checksBeforeDownloading()
        } else {
            deleteBookFromDownload(book.id!!)
        }
    }

    /**
     * A missing plan sends the user to the membership page. A plan containing "lite" in any case
     * blocks only books whose tariff is exactly "Platinum". For example, "Lite Monthly" with
     * tariff "Gold" downloads, while "LITE" with "Platinum" opens the membership page. Any other
     * plan downloads every tariff.
     */
    private fun checksBeforeDownloading() {
        if (pref.userPlanTyp.isNullOrEmpty()) {
            getMyMembershipLink()
        } else if (pref.userPlanTyp?.isNotEmpty() == true && pref.userPlanTyp?.contains("lite", true)!!) {
            if (book.tariff == "Platinum") {
                getMyMembershipLink()
            } else {
                downloadBook(book, false)
            }
        } else {
            downloadBook(book, false)

        }
    }

    /**
     * Success is detected by a non-empty message. Only then are the flag and button reset to the
     * not-downloaded state. An error only shows a toast and leaves the flag set.
     */
    private fun deleteBookFromDownload(bookId: Int) {
        viewModel.deleteBookFromDownload(bookId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.message?.isNotEmpty() == true) {
                    book.downloaded = false
                    requireView().findViewById<TextView>(R.id.download_text).text = getString(R.string.download)
                    requireView().findViewById<ImageView>(R.id.download).setImageResource(R.drawable.ic_download)
                    showToast(requireContext(), model.message)
                }
                if (model.error?.isNotEmpty() == true) {
                    showToast(requireContext(), model.error)
                }
            }
        })
    }

    /**
     * Removes only the first entry with the current book's id, and it changes the list object
     * received from the view model. If the current book was the author's only book, the list is
     * now empty and the section is hidden.
     */
    private fun updateListOfAuthorBooks(books: ArrayList<Book>, libraryBooks: List<Book>?) {
        // The current book is not listed among the author's other books
        books.firstOrNull { it.id == book.id }?.let { books.remove(it) }
        if (books.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.books_by_author_text).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.books_by_author_list).visibility = View.VISIBLE
            // A new adapter is built on every result, so the library list it uses to mark saved
            // books is always the one from the latest library lookup.
            authorAdapter = AuthorBookAdapter(callback = this, libraryBooks = libraryBooks)
            requireView().findViewById<RecyclerView>(R.id.books_by_author_list).adapter = authorAdapter
            authorAdapter.submitList(books)
        } else {
            requireView().findViewById<TextView>(R.id.books_by_author_text).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.books_by_author_list).visibility = View.GONE

        }
    }

    /**
     * Always reveals the section, because it is called only with a non-empty list. Unlike the
     * author list, the current book is not filtered out here.
     */
    private fun updateListOfRelatedBooks(books: ArrayList<Book>, libraryBooks: List<Book>?) {
        requireView().findViewById<TextView>(R.id.section_title_text).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.related_book_list).visibility = View.VISIBLE
        relatedAdapter = BookAdapter(callback = this, libraryBooks = libraryBooks)
        requireView().findViewById<RecyclerView>(R.id.related_book_list).adapter = relatedAdapter
        relatedAdapter.submitList(books)
    }

    /**
     * Resets the review state to "nothing known" before a fresh getReviews call. The
     * write-a-review link is not touched here, since getUserStatusForBook and
     * addListOfReviewsAndSetUpViews decide its visibility.
     */
    private fun resetReviewsViews() {
        userReview = null
        listOfReviews.clear()
        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.review_list_view).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.empty_reviews_text).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.user_review_text).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.edit_review_text).visibility = View.GONE
    }

    /**
     * When the user has a review, their own entry is removed from the list by id. For example,
     * reviews with ids 5, 7 and 9 and a user review with id 7 give 5 and 9. Without a user review,
     * newList stays empty and is not used.
     */
    private fun addListOfReviewsAndSetUpViews(reviews: ArrayList<ReviewOnList>?, reviewsCount: Int) {
        val newList: ArrayList<ReviewOnList> = userReview?.let { reviews!!.filterNot { it.id == userReview?.id } as ArrayList<ReviewOnList> }
                ?: arrayListOf()

        if (userReview != null) {
            requireView().findViewById<TextView>(R.id.write_a_review).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.user_review_text).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.edit_review_text).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.edit_review_text).setOnClickListener {
                editReview(userReview!!)
            }

            requireView().findViewById<TextView>(R.id.user_review_text).text = userReview?.comment
        } else {
            requireView().findViewById<TextView>(R.id.write_a_review).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.user_review_text).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.edit_review_text).visibility = View.GONE
        }

        // Without a user review, the first two reviews are shown as they are. The header count is
        // the server's total, not the number listed.
        if (userReview == null) {
            if (reviews!!.size > 2)
                reviewAdapter.submitList(reviews.take(2))
            else
                reviewAdapter.submitList(reviews)

            requireView().findViewById<TextView>(R.id.reviews_text).text = "Reviews (" + reviewsCount + ")"
            requireView().findViewById<Button>(R.id.see_all_reviews_btn).text = "See all"
            requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.review_list_view).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.empty_reviews_text).visibility = View.GONE
        } else if (userReview != null && newList.isNotEmpty()) {
            if (newList.size > 2)
                reviewAdapter.submitList(newList.take(2))
            else
                reviewAdapter.submitList(newList)
            requireView().findViewById<TextView>(R.id.reviews_text).text = "Reviews (" + reviewsCount + ")"
            requireView().findViewById<Button>(R.id.see_all_reviews_btn).text = "See all"
            requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.review_list_view).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.empty_reviews_text).visibility = View.GONE
        }

        // The full reviews screen gets the book and the server's total count, not the list passed
        // in here.
        requireView().findViewById<Button>(R.id.see_all_reviews_btn).setOnClickListener {
            findNavController().navigate(BookDetailFragmentDirections.actionBookDetailFragmentToReviewsFragment(book, reviewsCount))
        }

        // The sorting and filter taps are handled by separate listener objects that hold this
        // fragment.
        requireView().findViewById<TextView>(R.id.most_helpful_sorter).setOnClickListener(MostHelpfulSorterClickListener(this))
        requireView().findViewById<TextView>(R.id.all_stars_sorter).setOnClickListener(AllStarsFilterClickListener(this))

    }

    /**
     * Fills the list in place because GenreAdapter holds this same instance.
     */
    private fun updateListOfGenres(genres: ArrayList<String>) {
        listOfGenres.clear()
        listOfGenres.addAll(genres)
        genreAdapter.notifyDataSetChanged()
    }

    /**
     * The flag is reset to false before the lookup, so an empty or null library list leaves the
     * book marked as not saved. Each result also starts the related and author lookups with that
     * library list, which may be null.
     */
    private fun getLibraryBooks() {
        book.addedToLibrary = false
        viewModel.getLibraryBooks().observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (!model.list.isNullOrEmpty()) {
                    book.addedToLibrary = model.list?.any { it.id == book.id }!!
                }
                savedToLibraryUI(book)
                getRelatedBooks(book.id ?: 0, model.list)
                getAuthorBooks(book.authorId ?: 0, model.list)
            }
        })
    }

    /**
     * A non-empty message carries the download URL. An error mentioning "active plan" opens the
     * membership page, and other errors are not shown. This file only calls it with
     * openAfterDownload set to false.
     */
    private fun downloadBook(book: Book, openAfterDownload: Boolean) {
        viewModel.downloadBook(book).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                showLoader(model.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
                if (model.message?.isNotEmpty() == true) {
                    downloadFile(model.message!!, openAfterDownload)
                }
                if (model.error?.isNotEmpty() == true) {
                    if (model.error?.contains("active plan")!!) {
                        getMyMembershipLink()
                    }
                }
            }
        })
    }

    private fun downloadFile(downloadURL: String, openAfterDownload: Boolean) {

        // Saves the file as the book id plus ".epub" in the app's files directory. For example, id
        // 42 gives "42.epub". openDownloadedBook builds the same path, so both must keep this
        // naming.
        downloadId = PRDownloader.download(downloadURL, requireContext().filesDir.toString(), "${book.id}.epub")
                .build()
                .setOnStartOrResumeListener { if (!openAfterDownload) view?.findViewById<TextView>(R.id.download_text)?.text = getString(R.string.downloading) }
                .setOnPauseListener(DownloadPauseListener)
                .setOnCancelListener {
                    // The listeners use the nullable view and context, because download callbacks
                    // can arrive after the view or fragment is gone.
                    view?.findViewById<TextView>(R.id.download_text)?.text = getString(R.string.download)
                    if (!openAfterDownload) context?.let { showToast(it, "download cancelled") }
                }
                .setOnProgressListener {
                    if (!openAfterDownload) view?.findViewById<TextView>(R.id.download_text)?.text = getString(R.string.downloading)
                }.start(DownloadListener(this))
    }

    /**
     * Forwards the book to the view model without observing any result.
     */
    internal fun addBook(book: Book) {
        viewModel.addBook(book)
    }

    /**
     * Rebuilds the path used by downloadFile and hands it to the reader through logoutClass, which
     * must already be set by setViews.
     */
    internal fun openDownloadedBook() {
        val pathToFileOnDevice = File(requireContext().filesDir.toString(), "${book.id}.epub").absolutePath
        logoutClass.openReader(pathToFileOnDevice, book)
    }

    /**
     * The result is handled by RateBookObserver, bound to the view lifecycle.
     */
    internal fun rateBook(rateBookReq: RateBookReq) {
        viewModel.rateBook(rateBookReq).observe(viewLifecycleOwner, RateBookObserver)
    }

    private fun getUserRatingForBook(bookId: Int) {
        // Observed with the view as owner, so the observer goes when the view is destroyed.
        viewModel.getUserRatingForBook(bookId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                // A missing rating shows an empty bar (0f), and handleStarCount then returns an
                // empty label.
                if (model.data != null) {
                    requireView().findViewById<SimpleRatingBar>(R.id.book_rating).rating = model.data?.rating?.toFloat()
                            ?: 0f
                    requireView().findViewById<TextView>(R.id.star_count).text = handleStarCount(model.data?.rating)
                }
            }
        })
    }

    /**
     * Builds the star label from a numeric string. "4.0" becomes "4 Stars" because only the first
     * character is kept, "3.5" becomes "3.5 Stars", and null or "" becomes "".
     */
    internal fun handleStarCount(count: String?): String {
        var result = ""
        if (!count.isNullOrEmpty()) {
            result = if (count.endsWith(".0", true)) {
                count.toList().first().toString() + " Stars"
            } else {
                "$count Stars"
            }
        }
        return result
    }

    /**
     * Only shows a toast on success. The addedToLibrary flag is changed by the caller, not here.
     */
    private fun saveBookToLibrary(book: Book) {
        viewModel.saveBookToLibrary(book).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.message?.isNotEmpty() == true) {
                    showToast(requireContext(), getString(R.string.book_added))
                }
            }
        })
    }

    /**
     * Like saveBookToLibrary, it reports success with a toast and leaves the flag to the caller.
     */
    private fun removeFromLibrary(bookId: Int) {
        viewModel.removeBookFromLibrary(bookId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.message?.isNotEmpty() == true) {
                    showToast(requireContext(), getString(R.string.book_removed))
                }
            }
        })
    }

    /**
     * A null or empty result leaves the related section as the layout has it. The cast requires
     * the list to be an ArrayList at runtime.
     */
    private fun getRelatedBooks(bookId: Int, libraryBooks: List<Book>?) {
        viewModel.getRelatedBooks(bookId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.list?.isNotEmpty() == true) {
                    updateListOfRelatedBooks(model.list as ArrayList<Book>, libraryBooks)
                }
            }
        })
    }

    /**
     * Only a non-empty result replaces the genres, so an empty result keeps the chips already
     * shown.
     */
    private fun getBookGenres(bookId: Int) {
        viewModel.getBookGenres(bookId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.list?.isNotEmpty() == true) {
                    updateListOfGenres(model.list as ArrayList<String>)
                }
            }
        })
    }

    /**
     * Author books follow the same rule. With no result, the section keeps its layout visibility
     * until updateListOfAuthorBooks decides it.
     */
    private fun getAuthorBooks(authorId: Int, libraryBooks: List<Book>?) {
        viewModel.getBooksByAuthor(authorId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.list?.isNotEmpty() == true) {
                    updateListOfAuthorBooks(model.list as ArrayList<Book>, libraryBooks)
                }
            }
        })
    }

    /**
     * Observed with the fragment itself as owner, not the view. A non-empty message is opened
     * directly as the membership page, after the refresh flag is set.
     */
    private fun observeSubscribeDownload() {
        viewModel.subscribeDownload().observe(this, { model ->
            if (model.freshContent != null) {
                showLoader(model.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
                if (model.message?.isNotEmpty() == true) {
                    pref.setRefreshedMembership(true)
                    logoutClass.openWebView(model.message!!, "My Membership")
                }
                if (model.error?.isNotEmpty() == true) {
                    showErrorDialog(requireContext(), model.error)
                }
            }
        })
    }

    /**
     * The refresh flag is set before the page opens. The appended suffix starts with "&", so the
     * link in the message must already contain a query part. The book's tariff is added as the
     * last parameter.
     */
    private fun getMyMembershipLink() {
        viewModel.getUserMembershipLink().observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                showLoader(model.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
                if (model.message?.isNotEmpty() == true) {
                    pref.setRefreshedMembership(true)
                    val myMembershipUrl = model.message + "&source=download&version=2.0.8&tariff=" + book.tariff
                    logoutClass.openWebView(myMembershipUrl, "My Membership")
                }
                if (model.error?.isNotEmpty() == true) {
                    showErrorDialog(requireContext(), model.error)
                }
            }
        })
    }

    /**
     * Resets the flag before the lookup, so an empty list means not downloaded. downloadedUI runs
     * on every fresh result, even an empty one.
     */
    private fun getDownloadedBooks() {
        book.downloaded = false
        viewModel.getDownloadedBooks().observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (!model.list.isNullOrEmpty()) {
                    book.downloaded = model.list?.any { it.id == book.id }!!
                }
                downloadedUI(book)
            }
        })
    }

    /**
     * Only the raters count is taken from this fresh copy of the book. Every other field on screen
     * keeps the values from the navigation argument.
     */
    private fun getBookById(bookId: String) {
        viewModel.getBookById(bookId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.data != null) {
                    requireView().findViewById<TextView>(R.id.book_raters_count).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.book_raters_count).text = "(" + model.data?.rateUserCount + ")"
                }
            }
        })
    }

    /**
     * The user's own review is the first entry of userReviews. listOfReviews keeps the first two
     * reviews, while the full list and the total are passed on for display.
     */
    private fun getReviews(bookId: Int) {
        viewModel.getReviews(bookId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.data != null) {
                    if (model.data?.reviewData?.userReviews?.isNullOrEmpty() == false) {
                        userReview = model.data?.reviewData?.userReviews!![0]
                        Log.e("USER Reviews", "reached here")
                    }
                    if (!model.data?.reviewData?.reviews.isNullOrEmpty()) {
                        Log.e("Reviews", "reached here")
                        listOfReviews = if ((model.data?.reviewData?.reviews?.size ?: 0) > 2)
                            model.data?.reviewData?.reviews?.take(2) as ArrayList<ReviewOnList>
                        else
                            model.data?.reviewData?.reviews as ArrayList<ReviewOnList>

                        if (listOfReviews.isNotEmpty())
                            addListOfReviewsAndSetUpViews(model.data?.reviewData?.reviews as ArrayList<ReviewOnList>, model.data!!.totalNoReviews!!)
                    } else {
                        // Without other reviews, only the empty text is shown. A review by the
                        // user alone does not reach addListOfReviewsAndSetUpViews here.
                        requireView().findViewById<TextView>(R.id.empty_reviews_text).visibility = View.VISIBLE
                        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.review_list_view).visibility = View.GONE
                    }


                }
            }
        })
    }

    /**
     * Observed with the fragment as owner. The result is handled by ReviewHelpfulObserver.
     */
    private fun reviewHelpful(req: ReviewHelpfulReq) {
        viewModel.reviewHelpful(req).observe(this, ReviewHelpfulObserver)
    }

    /**
     * A null status or null hasReview leaves the write-a-review link as it is. Otherwise it is
     * hidden exactly when the user has already reviewed the book.
     */
    private fun getUserStatusForBook(bookId: Int) {
        viewModel.getUserStatusForBook(bookId).observe(viewLifecycleOwner, { model ->
            if (model.freshContent != null) {
                if (model.data != null && model.data?.hasReview != null) {
                    if (model.data?.hasReview!!) {
                        requireView().findViewById<TextView>(R.id.write_a_review).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.write_a_review).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Called by the book adapters. The choice follows the passed book's own flag, which is not
     * flipped here, and the detail book's flag is left alone.
     */
    override fun saveOrRemoveBook(book: Book) {
        if (book.addedToLibrary)
            removeFromLibrary(book.id!!)
        else
            saveBookToLibrary(book)
    }

    /**
     * Opens another instance of this same screen for the chosen related or author book.
     */
    override fun navigateToBookDetailPage(book: Book) {
        findNavController().navigate(BookDetailFragmentDirections.actionBookDetailFragmentToBookDetailFragment(book))
    }

    /**
     * The helpful value may be null and is passed on unchanged in the request.
     */
    override fun isReviewHelpful(reviewId: Int, helpful: Boolean?) {
        reviewHelpful(ReviewHelpfulReq(reviewId = reviewId, isHelpful = helpful))
    }

    /**
     * Used by both the edit link and the review adapter. It opens the write-review screen with the
     * existing review so it can be edited.
     */
    override fun editReview(review: ReviewOnList) {
        findNavController().navigate(BookDetailFragmentDirections.actionBookDetailFragmentToWriteReviewFragment(book, review))
    }
}
