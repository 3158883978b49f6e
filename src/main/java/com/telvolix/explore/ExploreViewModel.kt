/*
 * Loads explore data, section lists, book suggestions and search results, and saves books to or
 * removes them from the user's library, exposing each operation through its own LiveData. Each
 * public getter starts a coroutine in viewModelScope through its private do* helper and returns
 * the same backing MutableLiveData every time. Calling a getter again re-runs the request and
 * posts to that same stream. Most helpers post a loading model first, then either the result or an
 * error built by processNetworkError. The explore and library-list helpers forward each value
 * their repository flow emits as it is.
 */
package com.telvolix.explore

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.telvolix.explore.model.ParentSection
import com.telvolix.explore.model.SearchReq
import com.telvolix.explore.model.SearchResp
import com.telvolix.home.model.Book
import com.telvolix.home.model.SaveBookReq
import com.telvolix.home.model.SectionBooks
import com.telvolix.model.DataUIModel
import com.telvolix.model.GenericUIModel
import com.telvolix.model.ListUIModel
import com.telvolix.repo.ExploreRepository
import com.telvolix.repo.HomeRepository
import com.telvolix.repo.LibraryRepository
import com.telvolix.util.SharedPref
import com.telvolix.util.processNetworkError

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ExploreViewModel(application: Application, private val repo: ExploreRepository,
                       private val homeRepo: HomeRepository, private val libraryRepo: LibraryRepository,
                       private val pref: SharedPref) : AndroidViewModel(application){

    /**
     * There is one backing LiveData per operation, created once and shared by all calls, so
     * overlapping requests post into the same stream in whatever order they finish.
     */
    private val exploreDataUI = MutableLiveData<ListUIModel<ParentSection>>()
    private val parentSectionsUI = MutableLiveData<ListUIModel<SectionBooks>>()
    private val suggestBookUI = MutableLiveData<ListUIModel<SearchReq>>()
    private val searchUI = MutableLiveData<DataUIModel<SearchResp>>()
    private val saveBookUI = MutableLiveData<GenericUIModel>()
    private val deleteBookUI = MutableLiveData<GenericUIModel>()
    private val libraryBooksUI = MutableLiveData<ListUIModel<Book>>()

    /**
     * Every call starts a new load, so observers should call this once rather than on each UI
     * refresh.
     */
    fun getExploreData(): LiveData<ListUIModel<ParentSection>> {
        doGetExploreData()
        return exploreDataUI
    }

    fun getSectionsFromParent(parentName: String): LiveData<ListUIModel<SectionBooks>> {
        doGetSectionsFromParent(parentName)
        return parentSectionsUI
    }

    fun suggestBook(term: String): LiveData<ListUIModel<SearchReq>> {
        doSuggestBook(term)
        return suggestBookUI
    }

    fun search(searchReq: SearchReq): LiveData<DataUIModel<SearchResp>> {
        doSearch(searchReq)
        return searchUI
    }

    fun saveBookToLibrary(book: Book): LiveData<GenericUIModel> {
        doSaveBookToLibrary(book)
        return saveBookUI
    }

    fun removeBookFromLibrary(bookId: Int): LiveData<GenericUIModel> {
        doRemoveBookFromLibrary(bookId)
        return deleteBookUI
    }

    fun getLibraryBooks(): LiveData<ListUIModel<Book>> {
        doGetLibraryBooks()
        return libraryBooksUI
    }

    private fun doSaveBookToLibrary(book: Book) {
        viewModelScope.launch {
            // postValue hands the value to the main thread later, and if several values are posted
            // before that happens, only the last one is delivered.
            saveBookUI.postValue(GenericUIModel(isLoading = true))
            try {
                val  resp = repo.saveBookToLibrary(SaveBookReq(book.id))
                // The flag is set on the caller's Book before it goes to homeRepo.addBook, so the
                // stored copy and the caller's object both show it as added. If addBook throws,
                // the error is posted even though the remote save already returned.
                book.addedToLibrary = true
                homeRepo.addBook(book)
                saveBookUI.postValue(GenericUIModel(message = resp.message))
            }catch (t: Throwable) {
                saveBookUI.postValue(GenericUIModel(error = processNetworkError(t, getApplication())))
            }
        }
    }

    private fun doGetExploreData() {
        viewModelScope.launch {
            exploreDataUI.postValue(ListUIModel(isLoading = true))
            try {
                // collect suspends until the flow completes, and each emission replaces the
                // loading state. If the flow throws partway through, the error model follows any
                // values already posted.
                repo.getExploreData().collect {
                    exploreDataUI.postValue(it)
                }
            }catch (t: Throwable) {
                exploreDataUI.postValue(ListUIModel(error = processNetworkError(t, getApplication())))
            }
        }
    }

    private fun doGetSectionsFromParent(parentName: String) {
        viewModelScope.launch {
            parentSectionsUI.postValue(ListUIModel(isLoading = true))
            try {
                // Combined parent names ("A & B") are sent as "A|B" without whitespace
                val nameWithoutSpaces = parentName.replace("\\s".toRegex(), "")
                // For example, "Sci & Fi" becomes "Sci&Fi" and is sent as "Sci|Fi". A name without
                // "&", such as "Science Fiction", is sent unchanged with its spaces kept.
                val resp = if (nameWithoutSpaces.contains("&")) {
                    repo.getSectionsFromParent(nameWithoutSpaces.replace("&", "|"))
                }else {
                    repo.getSectionsFromParent(parentName)
                }
                // Only the list is taken from the response, and the rest of the response object is
                // dropped.
                parentSectionsUI.postValue(ListUIModel(list = resp.list))
            }catch (t: Throwable) {
                parentSectionsUI.postValue(ListUIModel(error = processNetworkError(t, getApplication())))
            }
        }
    }

    private fun doSuggestBook(term: String) {
        viewModelScope.launch {
            suggestBookUI.postValue(ListUIModel(isLoading = true))
            try {
                // Earlier suggestion requests are not cancelled, so a slower reply to an older
                // term can arrive after a newer one.
                val resp = repo.suggestBook(term)
                suggestBookUI.postValue(ListUIModel(list = resp.list))
            }catch (t: Throwable) {
                suggestBookUI.postValue(ListUIModel(error = processNetworkError(t, getApplication())))
            }
        }
    }

    private fun doSearch(searchReq: SearchReq) {
        viewModelScope.launch {
            searchUI.postValue(DataUIModel(isLoading = true))
            try {
                val resp = repo.search(searchReq)
                // Only resp.data is forwarded, wrapped in a DataUIModel.
                searchUI.postValue(DataUIModel(data = resp.data))
            }catch (t: Throwable) {
                searchUI.postValue(DataUIModel(error = processNetworkError(t, getApplication())))
            }
        }
    }

    private fun doRemoveBookFromLibrary(bookId: Int) {
        viewModelScope.launch {
            try {
                repo.removeBookLibrary(bookId)
                // The local row is deleted only if the remote call does not throw. On failure the
                // book stays in the database and only the error is posted. No loading state is
                // posted for deletion.
                repo.deleteBookFromDb(bookId)
                // This posts a fixed message here, unlike the save path, which passes on the
                // server's message.
                deleteBookUI.postValue(GenericUIModel(message = "Deleted"))
            }catch (t: Throwable) {
                deleteBookUI.postValue(GenericUIModel(error = processNetworkError(t, getApplication())))
            }
        }
    }

    private fun doGetLibraryBooks() {
        viewModelScope.launch {
            libraryBooksUI.postValue(ListUIModel(isLoading = true))
            try {
                // This reads from libraryRepo, while saving goes through repo and homeRepo.
                libraryRepo.getLibraryBooks().collect {
                    libraryBooksUI.postValue(it)
                }
            }catch (t: Throwable) {
                libraryBooksUI.postValue(ListUIModel(error = processNetworkError(t, getApplication())))
            }
        }
    }
}
