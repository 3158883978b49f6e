/*
 * Runs review and rating requests in view-model coroutines and reports each operation's state
 * through its own LiveData stream. Each public method starts a request and returns that
 * operation's single stream, so repeated calls post new states into a stream an observer may
 * already hold. The four review operations first post DataUIModel(true), then either the response
 * data or a processed error. The two rating operations post only the result or the error. Review
 * calls go through ReviewRepository and rating calls through LibraryRepository.
 */
package com.telvolix.review

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telvolix.library.model.BookRating
import com.telvolix.library.model.RateBookReq
import com.telvolix.model.DataUIModel
import com.telvolix.model.GenericUIModel
import com.telvolix.repo.LibraryRepository
import com.telvolix.repo.ReviewRepository
import com.telvolix.review.model.MakeReviewReq
import com.telvolix.review.model.Review
import com.telvolix.review.model.ReviewHelpfulReq
import com.telvolix.review.model.ReviewResp
import com.telvolix.review.model.UpdateReviewReq
import com.telvolix.util.SharedPref
import com.telvolix.util.processNetworkError
import kotlinx.coroutines.launch

class ReviewViewModel(
    application: Application,
    private val repo: ReviewRepository,
    private val libraryRepo: LibraryRepository,
    private val pref: SharedPref
) : AndroidViewModel(application) {
    /**
     * Each stream is mutable only inside this class and is returned as read-only LiveData by its
     * public method. It lives as long as the view model, so a newly attached observer receives the
     * last value posted.
     */
    private val reviewHelpfulUI = MutableLiveData<DataUIModel<Review>>()
    private val getReviewsUI = MutableLiveData<DataUIModel<ReviewResp>>()
    private val makeReviewUI = MutableLiveData<DataUIModel<Review>>()
    private val updateReviewUI = MutableLiveData<DataUIModel<ReviewResp>>()
    private val getUserRatingForBookUI = MutableLiveData<DataUIModel<BookRating>>()
    private val rateBookUI = MutableLiveData<GenericUIModel>()

    /**
     * Returns as soon as the coroutine is launched, so the stream may still hold the previous
     * call's value until the new states are posted.
     */
    fun reviewHelpful(req: ReviewHelpfulReq): LiveData<DataUIModel<Review>> {
        doReviewHelpful(req)
        return reviewHelpfulUI
    }

    fun getReviews(bookId: Int, pageNumber: Int): LiveData<DataUIModel<ReviewResp>> {
        doGetReviews(bookId, pageNumber)
        return getReviewsUI
    }

    fun makeReview(req: MakeReviewReq): LiveData<DataUIModel<Review>> {
        doMakeReview(req)
        return makeReviewUI
    }

    fun updateReview(bookId: Int, req: UpdateReviewReq): LiveData<DataUIModel<ReviewResp>> {
        doUpdateReview(bookId, req)
        return updateReviewUI
    }

    fun getUserRatingForBook(bookId: Int): LiveData<DataUIModel<BookRating>> {
        doGetUserRatingForBook(bookId)
        return getUserRatingForBookUI
    }

    fun rateBook(rateBookReq: RateBookReq): LiveData<GenericUIModel> {
        doRateBook(rateBookReq)
        return rateBookUI
    }

    private fun doReviewHelpful(req: ReviewHelpfulReq) {
        // viewModelScope cancels this coroutine when the view model is cleared. postValue hands
        // the value to the main thread; if several posts arrive before it runs, observers see only
        // the last one.
        viewModelScope.launch {
            reviewHelpfulUI.postValue(DataUIModel(true))

            try {
                val resp = repo.reviewHelpful(req)
                reviewHelpfulUI.postValue(DataUIModel(data = resp.data)) //result is sent
            } catch (e: Throwable) {
                // Any failure is turned by processNetworkError, using the application context,
                // into an error state, so a failed call still ends with a value on the stream.
                reviewHelpfulUI.postValue(DataUIModel(error = e.processNetworkError(getApplication())))
            }
        }
    }

    private fun doGetReviews(bookId: Int, pageNumber: Int) {
        viewModelScope.launch {
            getReviewsUI.postValue(DataUIModel(true))

            try {
                // bookId and pageNumber are passed to the repository unchanged; the page's data
                // replaces whatever the stream held before.
                val resp = repo.getReviews(bookId, pageNumber)
                getReviewsUI.postValue(DataUIModel(data = resp.data)) //result is sent
            } catch (e: Throwable) {
                getReviewsUI.postValue(DataUIModel(error = e.processNetworkError(getApplication())))
            }
        }
    }

    private fun doMakeReview(req: MakeReviewReq) {
        viewModelScope.launch {
            makeReviewUI.postValue(DataUIModel(true))

            try {
                val resp = repo.makeReview(req)
                makeReviewUI.postValue(DataUIModel(data = resp.data)) //result is sent
            } catch (e: Throwable) {
                makeReviewUI.postValue(DataUIModel(error = e.processNetworkError(getApplication())))
            }
        }
    }

    private fun doUpdateReview(bookId: Int, req: UpdateReviewReq) {
        viewModelScope.launch {
            updateReviewUI.postValue(DataUIModel(true))

            try {
                // The request body and the target bookId are sent separately. The result is typed
                // as ReviewResp, unlike makeReview, which yields a single Review.
                val resp = repo.updateReview(bookId, req)
                updateReviewUI.postValue(DataUIModel(data = resp.data)) //result is sent
            } catch (e: Throwable) {
                updateReviewUI.postValue(DataUIModel(error = e.processNetworkError(getApplication())))
            }
        }
    }

    private fun doGetUserRatingForBook(bookId: Int) {
        viewModelScope.launch {
            // No DataUIModel(true) state is posted first, so an observer sees nothing until the
            // result or error arrives.
            try {
                val resp = libraryRepo.getUserRatingForBook(bookId)
                getUserRatingForBookUI.postValue(DataUIModel(data = resp.data)) //result is sent
            } catch (e: Throwable) {
                getUserRatingForBookUI.postValue(DataUIModel(error = e.processNetworkError(getApplication())))
            }
        }
    }

    private fun doRateBook(rateBookReq: RateBookReq) {
        viewModelScope.launch {
            try {
                val resp = libraryRepo.rateBook(rateBookReq)
                // Only the response's message is forwarded, wrapped in GenericUIModel rather than
                // DataUIModel.
                rateBookUI.postValue(GenericUIModel(message = resp.message)) //result is sent
            } catch (e: Throwable) {
                rateBookUI.postValue(GenericUIModel(error = e.processNetworkError(getApplication())))
            }
        }
    }
}
