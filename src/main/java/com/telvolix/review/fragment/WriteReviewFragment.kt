/*
 * Lets the user write a new review of a book, or edit or delete an earlier one, and rate the book.
 * On first view creation it reads the book and review arguments, then setViews wires every
 * listener. Submit is enabled only while titleFilled and reviewFilled are both true. A review
 * argument with a non-empty email switches the screen to edit mode. Each server call returns
 * LiveData from ReviewViewModel, and each observer acts only on emissions with non-null
 * freshContent: it pops the back stack on data, or re-enables the pressed button and shows an
 * error dialog on error.
 */
package com.telvolix.review.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.Group
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.library.model.RateBookReq
import com.telvolix.review.ReviewViewModel
import com.telvolix.review.model.MakeReviewReq
import com.telvolix.review.model.ReviewOnList
import com.telvolix.review.model.UpdateReviewReq
import com.telvolix.util.BaseFragment
import com.telvolix.util.SharedPref
import com.telvolix.util.hideKeyboard
import com.telvolix.util.loadImageWithGlide
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showQuestionDialog
import com.telvolix.util.showSuccessfulCheckedDialog
import com.telvolix.util.showToast
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class WriteReviewFragment : BaseFragment() {
    private val viewModel: ReviewViewModel by viewModel()
    private val pref: SharedPref by inject()
    internal lateinit var review: ReviewOnList
    /**
     * Starts true, and the title watcher only ever sets it true, so the submit button's state
     * follows reviewFilled alone.
     */
    private var titleFilled = true
    private var reviewFilled = false
    /**
     * Set to true in setViews when a previous review is loaded.
     */
    private var edit = false
    /**
     * Assigned only in onViewCreated from the navigation arguments; if arguments is null it stays
     * unassigned and setViews throws on first access.
     */
    private lateinit var book: Book

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_write_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Argument reading and listener setup run only once per fragment instance, even if
        // onViewCreated runs again for a recreated view.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true

            arguments?.let {
                book = WriteReviewFragmentArgs.fromBundle(it).bookArg
                review = WriteReviewFragmentArgs.fromBundle(it).reviewArg
            }

            setViews()
        }

        // Registered on every view creation, but tied to viewLifecycleOwner, so each callback is
        // removed when its view is destroyed and callbacks do not pile up.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, true
        ) {
            backNavigation()
        }
    }

    private fun setViews() {
        //check if user has made any previous rating on this book
        getUserRatingForBook(book.id ?: 0)

        //disable button on load
        requireView().findViewById<Button>(R.id.submit_review_button).isEnabled = false
        //check if there's a title
        requireView().findViewById<EditText>(R.id.title_text)
            .addTextChangedListener(object : TextWatcher {
                // Sets the flag regardless of content, so clearing the title never disables
                // submit.
                override fun afterTextChanged(s: Editable?) {
                    titleFilled = true
                    requireView().findViewById<Button>(R.id.submit_review_button).isEnabled =
                        titleFilled && reviewFilled
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        //check if there's a review
        requireView().findViewById<EditText>(R.id.written_review)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Any non-empty text counts, whitespace-only included.
                    reviewFilled = !s.isNullOrEmpty()
                    requireView().findViewById<Button>(R.id.submit_review_button).isEnabled =
                        titleFilled && reviewFilled
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

        //load up user's previous review
        if (!review.email.isNullOrEmpty()) {
            // An empty or null email on the review argument means no earlier review, so the screen
            // stays in create mode.
            edit = true

            requireView().findViewById<Button>(R.id.submit_review_button).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.edit_app_bar_text).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.edit_buttons_group).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.title_text).setText(review.title)
            requireView().findViewById<EditText>(R.id.written_review).setText(review.comment)
            // Throws if an earlier review has a null rating. The setText calls above fire the
            // watchers, so reviewFilled turns true when the saved comment is non-empty.
            requireView().findViewById<SimpleRatingBar>(R.id.book_rating).rating =
                review.rating!!.toFloat()
        }

        requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            backNavigation()
        }

        loadImageWithGlide(requireView().findViewById(R.id.book_image), book.thumbnail)
        requireView().findViewById<TextView>(R.id.book_name).text = book.name

        // A tap sends the current rating straight away, separate from submitting the review.
        requireView().findViewById<SimpleRatingBar>(R.id.book_rating).setOnClickListener {
            rateBook(RateBookReq(book.id, requireView().findViewById<SimpleRatingBar>(R.id.book_rating).rating))
        }

        requireView().findViewById<Button>(R.id.submit_review_button).setOnClickListener {
            // A rating of 0 means nothing was picked, so it shows a toast and leaves the button
            // enabled.
            if (requireView().findViewById<SimpleRatingBar>(R.id.book_rating).rating == 0F)
                showToast(requireContext(), "Kindly add a rating for this book")
            else {
                // Stays disabled until makeReview reports an error, which blocks repeat submits
                // while the request is pending.
                requireView().findViewById<Button>(R.id.submit_review_button).isEnabled = false
                // The title text is not part of the request; only the book id, the comment and the
                // rating as a Double are sent.
                makeReview(MakeReviewReq(book.id, requireView().findViewById<EditText>(R.id.written_review).text.toString(), requireView().findViewById<SimpleRatingBar>(R.id.book_rating).rating.toDouble()))
            }
        }

        requireView().findViewById<Button>(R.id.save_changes_btn).setOnClickListener {
            requireView().findViewById<Button>(R.id.save_changes_btn).isEnabled = false
            // A null review id falls back to 0. isDelete is false, which marks the request as an
            // edit.
            updateReview(review.id ?: 0, UpdateReviewReq(requireView().findViewById<EditText>(R.id.written_review).text.toString(), requireView().findViewById<SimpleRatingBar>(R.id.book_rating).rating.toDouble(), false))
        }

        requireView().findViewById<Button>(R.id.delete_review_btn).setOnClickListener {
            // Delete reuses the update request with isDelete set to true, and sends it only after
            // the user confirms. The delete button is never disabled.
            context.showQuestionDialog(getString(R.string.are_you_sure_you_want_to_delete_this_review)) {
                updateReview(review.id ?: 0, UpdateReviewReq(requireView().findViewById<EditText>(R.id.written_review).text.toString(), requireView().findViewById<SimpleRatingBar>(R.id.book_rating).rating.toDouble(), true))
            }
        }
    }

    private fun makeReview(req: MakeReviewReq) {
        // Each submit creates a new LiveData and adds a new observer, bound to the view lifecycle.
        viewModel.makeReview(req).observe(viewLifecycleOwner) {
            if (it.freshContent != null) {
                if (it.data != null) {
                    hideKeyboard(requireActivity())
                    showToast(requireContext(), "Review posted")
                    findNavController().popBackStack()
                }

                // Checked separately from data, so an emission carrying both would pop the screen
                // and also show the error.
                if (!it.error.isNullOrEmpty()) {
                    //error occurred, enable button
                    requireView().findViewById<Button>(R.id.submit_review_button).isEnabled = true
                    showErrorDialog(requireContext(), it.error)
                }
            }
        }
    }

    /**
     * On data, a delete shows a success dialog and pops the screen when it is dismissed; an edit
     * pops at once and then shows a toast.
     */
    internal fun updateReview(reviewId: Int, req: UpdateReviewReq) {
        viewModel.updateReview(reviewId, req).observe(viewLifecycleOwner) {
            if (it.freshContent != null) {
                if (it.data != null) {
                    hideKeyboard(requireActivity())
                    // isDelete is forced non-null here; both requests built in setViews always set
                    // it.
                    if (req.isDelete!!) context.showSuccessfulCheckedDialog(getString(R.string.your_review_has_been_deleted)) { findNavController().popBackStack() }
                    else {
                        findNavController().popBackStack()
                        showToast(requireContext(), getString(R.string.changes_saved))
                    }
                }

                if (!it.error.isNullOrEmpty()) {
                    //error occurred, enable button
                    requireView().findViewById<Button>(R.id.save_changes_btn).isEnabled = true
                    showErrorDialog(requireContext(), it.error)
                }
            }
        }
    }

    private fun getUserRatingForBook(bookId: Int) {
        // Can arrive after the edit-mode prefill and overwrite the rating taken from the review
        // argument.
        viewModel.getUserRatingForBook(bookId).observe(viewLifecycleOwner) {
            if (it.freshContent != null) {
                if (it.data != null) {
                    // A null rating in the response resets the bar to 0.
                    requireView().findViewById<SimpleRatingBar>(R.id.book_rating).rating =
                        it.data?.rating?.toFloat() ?: 0F
                }
            }
        }
    }

    private fun rateBook(req: RateBookReq) {
        // The LiveData returned here is not observed, so a failed rating is not reported to the
        // user.
        viewModel.rateBook(req)
    }

    private fun backNavigation() {
        // Back press and the back arrow both leave the screen only after the user confirms this
        // dialog.
        context.showQuestionDialog(getString(R.string.are_you_sure_you_want_to_discard_this_review)) {
            findNavController().popBackStack()
        }
    }
}
