/*
 * Shows a book's reviews in a paged, pull-to-refresh list and sends row actions to the view model
 * or the review editor. The first onViewCreated reads the book from the navigation arguments and
 * sets up the refresh gesture, adapter and scroll listener. Each onResume clears the list and
 * requests page 1. Each page request observes LiveData from the view model, adds the returned
 * reviews to listOfReviews, passes that list to the adapter again, and stores the page count that
 * limits scroll paging.
 */
package com.telvolix.review.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.review.ReviewViewModel
import com.telvolix.review.adapter.ReviewAdapter
import com.telvolix.review.callback.ReviewCallBack
import com.telvolix.review.model.ReviewHelpfulReq
import com.telvolix.review.model.ReviewOnList
import com.telvolix.util.BaseFragment
import com.telvolix.util.SharedPref
import com.telvolix.util.SpaceItemDecoration
import com.telvolix.util.showLoader
import kotlinx.android.synthetic.main.fragment_reveiws.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ReviewsFragment : BaseFragment(), ReviewCallBack {
    private lateinit var layManager: LinearLayoutManager
    private lateinit var reviewAdapter: ReviewAdapter
    private val viewModel: ReviewViewModel by viewModel()
    private val pref: SharedPref by inject()
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    private var reviewCount: Int? = 0
    /**
     * Holds every review loaded so far across pages; onResume and swipe refresh clear it before
     * page 1 is loaded again.
     */
    private var listOfReviews: ArrayList<ReviewOnList> = ArrayList()
    /**
     * index is the 1-based page last requested. numOfPages comes from the latest response and
     * starts at 1, so no further page is requested before the first answer arrives.
     */
    private var index = 1
    private var numOfPages = 1
    private lateinit var book: Book
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_reveiws)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag makes argument reading and listener setup run once per root view, so a repeated
        // onViewCreated does not add a second decoration or listener.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            arguments?.let {
                // fromBundle throws if bookArg or reviewsCount is missing.
                book = ReviewsFragmentArgs.fromBundle(it).bookArg
                reviewCount = ReviewsFragmentArgs.fromBundle(it).reviewsCount
            }
            setUpRefresh()
            setUpRecyclerView()

        }

    }

    private fun setUpRecyclerView() {
        layManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
        reviewAdapter = ReviewAdapter(this@ReviewsFragment)
        review_list.addItemDecoration(
            SpaceItemDecoration(
                1
            )
        )
        review_list.adapter = reviewAdapter
        review_list.layoutManager = layManager
        // Load the next page once the last item becomes visible
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs when scrolling settles with the last row visible and a page is left. For
                // example, 20 rows with last visible position 19 gives 19 + 1 == 20, so page
                // index + 1 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && index < numOfPages &&
                    recyclerView.layoutManager?.itemCount == lastVisiblePosition().plus(1)
                ) {
                    index += 1
                    getReviews(book.id ?: 0, index)
                }
            }
        }
        review_list.setOnScrollListener(scrollListener)
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) when no row is visible, so for an empty list the check
     * compares 0 with an item count of 0.
     */
    private fun lastVisiblePosition(): Int {
        return layManager.findLastVisibleItemPosition()
    }

    override fun onResume() {
        super.onResume()
        // Clearing and resetting here means that returning to this screen loads from page 1 again
        // instead of adding the same reviews a second time.
        listOfReviews.clear()
        index = 1
        getReviews(book.id ?: 0, index)
        // Sets the header to a count of zero; the data branch in getReviews replaces it with the
        // total from the response.
        setViews()
    }

    private fun setUpRefresh() {
        swipe_refresh_layout.setOnRefreshListener {
            listOfReviews.clear()
            // book is only set in onViewCreated, so this check stops a refresh that comes earlier
            // from reading the property before it is set; the list is cleared either way.
            if (this::book.isInitialized) {
                index = 1
                getReviews(book.id ?: 0, 1)
            }
        }
    }

    private fun setViews() {
        back_arrow.setOnClickListener {
            findNavController().popBackStack()
        }
        app_bar_text.text = "Reviews (0)"
        book_title.text = book.name
    }

    private fun populateList(reviews: List<ReviewOnList>) {
        listOfReviews.addAll(reviews)
        // The same list instance is passed each time, and notifyDataSetChanged makes the adapter
        // redraw all rows after the list grows.
        reviewAdapter.submitList(listOfReviews)
        reviewAdapter.notifyDataSetChanged()
    }

    private fun getReviews(bookId: Int, pageNum: Int) {
        viewModel.getReviews(bookId, pageNum).observe(viewLifecycleOwner,
            Observer {
                // Nothing is handled unless freshContent is non-null, and on each such update the
                // loader follows isLoading.
                it.freshContent?.let { _ ->
                    showLoader(it.isLoading, progressBar)
                    it.data?.let {data->
                        app_bar_text.text = "Reviews (${data.totalNoReviews})"
                        // A missing page count falls back to 1, which stops scroll paging.
                        numOfPages = data.numOfPages ?: 1
                        data.reviewData?.reviews?.let { reviews ->
                            if (reviews.isNotEmpty()) {
                                populateList(reviews)
                            }
                        }
                        swipe_refresh_layout.isRefreshing = false
                    }
                    it.error?.let { error ->
                        if (error.isNotEmpty()) {
                            swipe_refresh_layout.isRefreshing = false
                            // An error containing No review found, in any letter case, leaves this
                            // screen; any other non-empty error only stops the spinner.
                            if (error.contains("No review found", true)) {
                                findNavController().popBackStack()
                            }
                        }
                    }
                }
            })
    }

    private fun reviewHelpful(req: ReviewHelpfulReq) {
        viewModel.reviewHelpful(req).observe(this,
            Observer { dataUI ->
                dataUI.freshContent?.let {
                    dataUI.data
                }
            })
    }

    /**
     * Wraps the adapter's vote in a request; isHelpful is passed on unchanged, including null.
     */
    override fun isReviewHelpful(reviewId: Int, isHelpful: Boolean?) {
        reviewHelpful(
            ReviewHelpfulReq(
                reviewId = reviewId,
                isHelpful = isHelpful
            )
        )
    }

    override fun editReview(review: ReviewOnList) {
        val action = ReviewsFragmentDirections.actionReviewsFragmentToWriteReviewFragment(book,review)
        findNavController().navigate(action)
    }
}
