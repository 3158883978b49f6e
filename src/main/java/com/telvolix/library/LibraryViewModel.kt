/*
 * Exposes a library screen's data as LiveData by turning LibraryRepository calls into UI state
 * models: library books, downloaded books, author details and delete results. Each public getter
 * launches a coroutine in viewModelScope and returns one shared MutableLiveData, so repeated calls
 * re-run the work and post into the same stream. Values are sent with postValue; library and
 * author loads post a loading state first. Any Throwable is turned into an error model through
 * processNetworkError. Both delete paths report through deleteBookUI, so an observer cannot tell
 * which delete produced a result.
 */
package com.telvolix.library

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.telvolix.home.model.Author
import com.telvolix.home.model.Book
import com.telvolix.model.DataUIModel
import com.telvolix.model.GenericUIModel
import com.telvolix.model.ListUIModel
import com.telvolix.repo.LibraryRepository
import com.telvolix.util.SharedPref
import com.telvolix.util.processNetworkError

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class LibraryViewModel(
    application: Application, private val repo: LibraryRepository, private val pref: SharedPref
) : AndroidViewModel(application) {

    /**
     * Each holder lives as long as the ViewModel and is handed out as read-only LiveData; loads
     * post into it rather than replacing it.
     */
    private val libraryBooksUI = MutableLiveData<ListUIModel<Book>>()
    private val downloadedBooksUI = MutableLiveData<ListUIModel<Book>>()
    private val deleteBookUI = MutableLiveData<GenericUIModel>()
    private val authorUI = MutableLiveData<DataUIModel<Author>>()

    /**
     * Each call launches another collector; an earlier one keeps posting into libraryBooksUI if
     * its flow has not completed.
     */
    fun getLibraryBooks(): LiveData<ListUIModel<Book>> {
        doGetLibraryBooks()
        return libraryBooksUI
    }

    fun getDownloadedBooks(): LiveData<ListUIModel<Book>> {
        doGetDownloadedBooks()
        return downloadedBooksUI
    }

    fun deleteBookLibrary(bookId: Int): LiveData<GenericUIModel> {
        doDeleteBookApi(bookId)
        return deleteBookUI
    }

    /**
     * Shares deleteBookUI with deleteBookLibrary, so both report as the same stream.
     */
    fun deleteBookDb(bookId: Int): LiveData<GenericUIModel> {
        doDeleteBookDb(bookId)
        return deleteBookUI
    }

    fun getAuthorById(authorId: Int): LiveData<DataUIModel<Author>> {
        doGetAuthorById(authorId)
        return authorUI
    }


    private fun doGetLibraryBooks() {
        viewModelScope.launch {
            // loading
            libraryBooksUI.postValue(ListUIModel(isLoading = true))

            try {
                // forward every emitted library state to the UI
                repo.getLibraryBooks().collect {
                    libraryBooksUI.postValue(it)
                }
            } catch (e: Throwable) {
                // error, update UI with error message
                libraryBooksUI.postValue(
                    ListUIModel(
                        error = processNetworkError(e, getApplication())
                    )
                )
            }
        }
    }

    private fun doGetDownloadedBooks() {
        viewModelScope.launch {
            try {
                // downloaded books of the current user; empty list when there are none
                val rsp = repo.getDownloadedBooks(pref.userEmail ?: "")
                // Null and empty results both post an empty list, so observers never receive a
                // null list here; unlike the other loads, no loading state is posted first.
                if (rsp != null && rsp.isNotEmpty()) {
                    downloadedBooksUI.postValue(
                        ListUIModel(
                            list = rsp
                        )
                    )
                }else{
                    val list = mutableListOf<Book>()
                    downloadedBooksUI.postValue(
                        ListUIModel(
                            list = list
                        )
                    )
                }
            } catch (e: Throwable) {
                // error, update UI with error message
                downloadedBooksUI.postValue(
                    ListUIModel(
                        error = processNetworkError(e, getApplication())
                    )
                )
            }
        }
    }

    private fun doDeleteBookApi(bookId: Int) {
        viewModelScope.launch {
            try {
                // delete from the library, then from the local db
                repo.deleteBookFromLibrary(bookId)
                // Runs only after the remote delete returns; if that call throws, the local row is
                // left in place and an error is posted instead of "Deleted".
                repo.deleteBookFromLibraryDb(bookId)
                deleteBookUI.postValue(
                    GenericUIModel(
                        message = "Deleted"
                    )
                )
            } catch (e: Throwable) {
                // error, update UI with error message
                deleteBookUI.postValue(
                    GenericUIModel(
                        error = processNetworkError(e, getApplication())
                    )
                )
            }
        }
    }

    private fun doDeleteBookDb(bookId: Int) {
        viewModelScope.launch {
            try {
                // Removes the downloaded copy from the local database only, with no remote call.
                repo.deleteDownloadedBookFromDb(bookId)
                deleteBookUI.postValue(
                    GenericUIModel(
                        message = "Deleted"
                    )
                )
            } catch (e: Throwable) {
                // error, update UI with error message
                deleteBookUI.postValue(
                    GenericUIModel(
                        error = processNetworkError(e, getApplication())
                    )
                )
            }
        }
    }

    private fun doGetAuthorById(authorId: Int) {
        viewModelScope.launch {
            // loading
            authorUI.postValue(DataUIModel(isLoading = true))

            try {
                // fetch author
                val rsp = repo.getAuthorById(authorId)

                // success, update UI with author data
                authorUI.postValue(
                    DataUIModel(
                        data = rsp.data
                    )
                )
            } catch (e: Throwable) {
                // error, update UI with error message
                authorUI.postValue(
                    DataUIModel(
                        error = processNetworkError(e, getApplication())
                    )
                )
            }
        }
    }
}
