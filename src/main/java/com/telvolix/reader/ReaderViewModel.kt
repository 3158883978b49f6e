/*
 * Gives the reader screen one LiveData result for each reader action: loading and changing notes
 * and bookmarks, the stored reading record and index, rating, caching, billing, the membership
 * link and read logging. Each public method starts a private do* worker in viewModelScope and
 * returns that action's LiveData field at once, so the caller can observe it before the result
 * arrives. Each worker calls a repository and posts a model built from the reply. Any Throwable is
 * passed to processNetworkError and posted as the model's last argument, with null data. Several
 * workers first post a model whose first argument is true, then post one with false when the call
 * ends.
 */
package com.telvolix.reader

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.telvolix.home.model.BillResp
import com.telvolix.home.model.UserStatus
import com.telvolix.library.model.RateBookReq
import com.telvolix.model.DataUIModel
import com.telvolix.model.GenericUIModel
import com.telvolix.model.ListUIModel
import com.telvolix.reader.model.BookIndex
import com.telvolix.reader.model.Bookmark
import com.telvolix.reader.model.DeleteBookmarkReq
import com.telvolix.reader.model.DeleteNoteReq
import com.telvolix.reader.model.Note
import com.telvolix.reader.model.ReadBook
import com.telvolix.reader.model.ReadLogReq
import com.telvolix.reader.model.SaveBookmarkReq
import com.telvolix.reader.model.SaveNoteReq
import com.telvolix.reader.model.UpdateNoteReq
import com.telvolix.repo.AccountRepository
import com.telvolix.repo.HomeRepository
import com.telvolix.repo.LibraryRepository
import com.telvolix.repo.ReaderRepository
import com.telvolix.util.processNetworkError
import com.telvolix.util.SharedPref

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

/**
 * Repositories and preferences come in through the constructor. repo serves reader data and its
 * local storage, while libraryRepo, homeRepo and accountRepo each back one or two calls below. The
 * Application is kept by AndroidViewModel and handed to processNetworkError to build error values.
 */
class ReaderViewModel(application: Application, private val repo: ReaderRepository,
                      private val libraryRepo: LibraryRepository, private val homeRepo: HomeRepository,
                      private val accountRepo: AccountRepository, private val pref: SharedPref)
    : AndroidViewModel(application) {


    /**
     * There is one private MutableLiveData per action, so only this class posts to it, and callers
     * get it back typed as read-only LiveData. Repeated calls to the same action share one field,
     * so an observer sees whichever coroutine posts last. postValue also delivers only the latest
     * value if several are posted before the main thread runs.
     */
    private val notesUI = MutableLiveData<ListUIModel<Note>>()
    private val bookmarksUI = MutableLiveData<ListUIModel<Bookmark>>()
    private val saveNoteUI = MutableLiveData<DataUIModel<Note>>()
    private val saveBookmarkUI  = MutableLiveData<DataUIModel<Bookmark>>()
    private val deleteNoteUI  = MutableLiveData<GenericUIModel>()
    private val deleteBookmarkUI = MutableLiveData<GenericUIModel>()
    private val updateNoteUI  = MutableLiveData<DataUIModel<Note>>()
    private val userStatusUI = MutableLiveData<DataUIModel<UserStatus>>()
    private val rateBookUI = MutableLiveData<GenericUIModel>()
    private val readBookUI = MutableLiveData<DataUIModel<ReadBook>>()
    private val userMemberLinkUI = MutableLiveData<GenericUIModel>()
    private val deleteReadBookUI = MutableLiveData<GenericUIModel>()
    private val cacheBookUI = MutableLiveData<GenericUIModel>()
    private val realTimeReadLogUI = MutableLiveData<GenericUIModel>()
    private val saveBookIndexUI = MutableLiveData<GenericUIModel>()
    private val indexForBookUI = MutableLiveData<DataUIModel<BookIndex>>()
    private val billUserUI = MutableLiveData<DataUIModel<BillResp>>()


    fun saveBookIndex(bookIndex: BookIndex): LiveData<GenericUIModel> {
        doSaveBookIndex(bookIndex)
        return saveBookIndexUI
    }

    /**
     * The result holds the first stored index for bookId. When none is stored it holds null data
     * with a null error, which sets it apart from a failure.
     */
    fun getIndexForBook(bookId: Int): LiveData<DataUIModel<BookIndex>> {
        doGetIndexForBook(bookId)
        return indexForBookUI
    }
    /**
     * Method to get the notes for a book
     */
    fun getNotesForBook(bookId: Int) : LiveData<ListUIModel<Note>> {
        doGetNotesForBook(bookId)
        return notesUI
    }

    /**
     * Method to get the bookmarks for a book
     */
    fun getBookmarksForBook(bookId: Int) : LiveData<ListUIModel<Bookmark>>{
        doGetBookmarksForBook(bookId)
        return bookmarksUI
    }

    /**
     * Method to save a note and store it locally
     */
    fun saveNote(saveNoteReq: SaveNoteReq): LiveData<DataUIModel<Note>> {
        doSaveNote(saveNoteReq)
        return saveNoteUI
    }


    fun saveBookmark(saveBookmarkReq: SaveBookmarkReq): LiveData<DataUIModel<Bookmark>> {
        doSaveBookmark(saveBookmarkReq)
        return saveBookmarkUI
    }


    /**
     * noteId is used only for the local delete, which runs after the server delete built from
     * deleteNoteReq succeeds.
     */
    fun deleteNote(deleteNoteReq: DeleteNoteReq, noteId: Int): LiveData<GenericUIModel> {
        doDeleteNote(deleteNoteReq, noteId)
        return deleteNoteUI
    }

    /**
     * bookmarkId plays the same part as noteId in deleteNote: it is used for the local removal
     * after the server call.
     */
    fun deleteBookmark(deleteBookmarkReq: DeleteBookmarkReq, bookmarkId: Int): LiveData<GenericUIModel> {
        doDeleteBookmark(deleteBookmarkReq, bookmarkId)
        return deleteBookmarkUI
    }

    /**
     * Success posts the fixed text "deleted"; see doDeleteReadBookById.
     */
    fun deleteReadBookById(bookId: Int) : LiveData<GenericUIModel> {
        doDeleteReadBookById(bookId)
        return deleteReadBookUI
    }


    fun cacheBook(bookId: Int): LiveData<GenericUIModel> {
        doCacheBook(bookId)
        return cacheBookUI
    }

    fun realTimeReadLog(readLogReq: ReadLogReq) : LiveData<GenericUIModel>{
        doRealTimeReadLog(readLogReq)
        return realTimeReadLogUI
    }

    /**
     * billUser takes no arguments; the request comes entirely from homeRepo.billUser.
     */
    fun billUser(): LiveData<DataUIModel<BillResp>> {
        doBillUser()
        return billUserUI
    }


    /**
     * No first-true model is posted before the call. Success carries the reply's message as its
     * text.
     */
    private fun doCacheBook(bookId: Int) {
        viewModelScope.launch {
            try {
                val msg = homeRepo.cacheBook(bookId).message
                cacheBookUI.postValue(GenericUIModel(false, msg, null))
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                cacheBookUI.postValue(GenericUIModel(false, null, err))
            }
        }
    }


    private fun doDeleteReadBookById(bookId: Int) {
        viewModelScope.launch {
            try {
                repo.deleteReadBookById(bookId)
                deleteReadBookUI.postValue(GenericUIModel(false, "deleted", null))
                Log.e("reached ", "here" )

            }catch (ex: Throwable) {
                // A Throwable may have no message, so an empty string is logged in that case
                // before the error model is built.
                val msg = ex.message ?: ""
                Log.e("delete book", msg)
                val err = processNetworkError(ex, getApplication())
                deleteReadBookUI.postValue(GenericUIModel(false, null, err))

            }

        }
    }

    fun updateNote(updateNoteReq: UpdateNoteReq):  LiveData<DataUIModel<Note>> {
        doUpdateNote(updateNoteReq)
        return updateNoteUI
    }

    fun getUserStatusForBook(bookId: Int): LiveData<DataUIModel<UserStatus>> {
        doGetUserStatus(bookId)
        return userStatusUI
    }

    fun rateBook(rateBookReq: RateBookReq) : LiveData<GenericUIModel> {
        doRateBook(rateBookReq)
        return rateBookUI
    }

    /**
     * This launches the save with no try block and returns nothing, so the caller gets no LiveData
     * to learn whether the write finished.
     */
    fun saveReadBook(readBook: ReadBook) {
        viewModelScope.launch {
            repo.saveReadBook(readBook)
        }
    }

    fun getReadBook(bookId: Int) : LiveData<DataUIModel<ReadBook>>{
        doGetReadBook(bookId)
        return readBookUI
    }

    fun getUserMembershipLink() : LiveData<GenericUIModel> {
        doGetUserMembershipLink()
        return userMemberLinkUI
    }


    private fun doGetReadBook(bookId: Int) {
        viewModelScope.launch {
            try {
                val list = repo.getReadBookById(bookId)
                // An empty list means nothing is stored for bookId. The worker posts null data
                // with a null error and ends the coroutine early, so list[0] below is never
                // reached on an empty list.
                if(list.isEmpty()) {
                    readBookUI.postValue(DataUIModel(false, null, null))
                    return@launch
                }
                // Only element 0 is used. For example, a two-item list yields its first item and
                // the second is ignored.
                readBookUI.postValue(DataUIModel(false, list[0],  null))
            } catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                readBookUI.postValue(DataUIModel(false, null,  err))
            }

        }
    }

    private fun doGetNotesForBook(bookId: Int) {
        viewModelScope.launch {
            // The loading model is posted before the flow starts, so the UI can show progress
            // before the first emission.
            notesUI.postValue(ListUIModel(true, null,  null))
            try {
                // Each emission is already a ListUIModel and is posted as is. collect suspends
                // until the flow ends, so this coroutine lives as long as the flow keeps emitting.
                // A later call starts another collector on the same notesUI, and the earlier
                // collector is not cancelled.
                repo.getNotesForBook(bookId).collect {
                    notesUI.postValue(it)
                }
            } catch (e: Throwable) {
                val err = processNetworkError(e, getApplication())
                notesUI.postValue(ListUIModel(false, null, err))
            }
        }
    }

    private fun doGetBookmarksForBook(bookId: Int) {
        viewModelScope.launch {
            bookmarksUI.postValue(ListUIModel(true, null, null))
            try {
                // The bookmarks flow is collected the same way as notes. Every emission is posted
                // to bookmarksUI, and collectors from earlier calls keep running.
                repo.getBookmarksForBook(bookId).collect {
                    bookmarksUI.postValue(it)
                }
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                bookmarksUI.postValue(ListUIModel(false, null, err))

            }
        }
    }

    private fun doSaveNote(saveNoteReq: SaveNoteReq) {
        viewModelScope.launch {
            saveNoteUI.postValue(DataUIModel(true, null, null))
            try {
                val resp = repo.saveNote(saveNoteReq)
                // The note is stored locally only after the server reply. If resp.data is null, !!
                // throws NullPointerException, and the catch below turns it into an error model,
                // so nothing is stored and no data is posted.
                repo.saveNoteInDb(resp.data!!)
                saveNoteUI.postValue(DataUIModel(false, resp.data, null))
            } catch (e: Throwable) {
                val err = processNetworkError(e, getApplication())
                saveNoteUI.postValue(DataUIModel(false, null, err))
            }
        }
    }


    private fun doSaveBookmark(saveBookmarkReq: SaveBookmarkReq) {
        viewModelScope.launch {
            saveBookmarkUI.postValue(DataUIModel(true, null,  null))
            try {
                val resp = repo.saveBookmark(saveBookmarkReq)
                // The same rule holds for bookmarks: a null data in the reply skips the local save
                // and posts an error instead.
                repo.saveBookmarkInDb(resp.data!!)
                saveBookmarkUI.postValue(DataUIModel(false, resp.data, null))
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                saveBookmarkUI.postValue(DataUIModel(false, null, err))
            }
        }
    }

    private fun doDeleteNote(deleteNoteReq: DeleteNoteReq, noteId: Int) {
        viewModelScope.launch {
            deleteNoteUI.postValue(GenericUIModel(true, null, null))
            try {
                // The server delete runs first. If it throws, deleteNoteFromDb is skipped and the
                // local note stays in place.
                repo.deleteNote(deleteNoteReq)
                repo.deleteNoteFromDb(noteId)
                deleteNoteUI.postValue(GenericUIModel(false, "deleted", null))

            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                deleteNoteUI.postValue(GenericUIModel(false, null, err))
            }
        }
    }


    private fun doDeleteBookmark(deleteBookmarkReq: DeleteBookmarkReq, bookmarkId: Int) {
        viewModelScope.launch {
            deleteBookmarkUI.postValue(GenericUIModel(true, null, null))
            try {
                repo.deleteBookmark(deleteBookmarkReq)
                // This runs only after repo.deleteBookmark returns without throwing.
                repo.deleteBookmarkFromDb(bookmarkId)
                deleteBookmarkUI.postValue(GenericUIModel(false, "deleted", null))
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                deleteBookmarkUI.postValue(GenericUIModel(false, null, err))

            }
        }
    }

    private fun doUpdateNote(updateNoteReq: UpdateNoteReq) {
        viewModelScope.launch {
            updateNoteUI.postValue(DataUIModel(true, null, null))
            try {
                val resp = repo.updateNote(updateNoteReq)
                // The edited note goes through saveNoteInDb, the same call doSaveNote uses for a
                // new note.
                repo.saveNoteInDb(resp.data!!)
                updateNoteUI.postValue(DataUIModel(false, resp.data, null))
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                updateNoteUI.postValue(DataUIModel(false, null, err))

            }
        }
    }

    private fun doGetUserStatus(bookId: Int) {
        viewModelScope.launch {
            userStatusUI.postValue(DataUIModel(true, null, null))
            try {
                // The reply's data is posted without any check, so whatever the repository returns
                // reaches the observer unchanged.
                val data = repo.getUserStatus(bookId).data
                userStatusUI.postValue(DataUIModel(false,  data, null))

            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                userStatusUI.postValue(DataUIModel(false,  null, err))

            }
        }
    }

    private fun doRateBook(rateBookReq: RateBookReq) {
        // Like doCacheBook, this posts no first-true model. Success carries libraryRepo's reply
        // message.
        viewModelScope.launch  {
            try {
                val msg = libraryRepo.rateBook(rateBookReq).message
                rateBookUI.postValue(GenericUIModel(false, msg, null))
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                rateBookUI.postValue(GenericUIModel(false, null, err))
            }
        }

    }

    private fun doGetUserMembershipLink() {
        viewModelScope.launch {
            userMemberLinkUI.postValue(GenericUIModel(true, null, null))
            try {
                // The link is read from the reply's message field and posted as the model's text,
                // not as data.
                val msg = accountRepo.getUserMembershipLink().message
                userMemberLinkUI.postValue(GenericUIModel(false, msg, null))
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                userMemberLinkUI.postValue(GenericUIModel(false, null, err))

            }
        }
    }


    private fun doRealTimeReadLog(readLogReq: ReadLogReq) {
        viewModelScope.launch {
            try {
                // No loading model is posted. Success carries the fixed text "read", and the reply
                // itself is not inspected.
                repo.realTimeReadLog(readLogReq)
                realTimeReadLogUI.postValue(GenericUIModel(false, "read", null))
            }catch (ex: Throwable){
                val err = processNetworkError(ex, getApplication())
                realTimeReadLogUI.postValue(GenericUIModel(false, null, err))

            }
        }
    }

    private fun doSaveBookIndex(bookIndex: BookIndex) {
        viewModelScope.launch {
            try {
                // Success posts the fixed text "saved index", with no data from the repository.
                repo.saveBookIndex(bookIndex)
                saveBookIndexUI.postValue(GenericUIModel(false, "saved index", null))
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                saveBookIndexUI.postValue(GenericUIModel(false, null, err))
            }
        }
    }

    private fun doGetIndexForBook(bookId: Int) {
        viewModelScope.launch {
            try {
                val data = repo.getIndexForBook(bookId)
                // The empty-list rule matches doGetReadBook: null data with a null error, then an
                // early return. Otherwise only data[0] is posted.
                if(data.isEmpty()){
                    indexForBookUI.postValue(DataUIModel(false, null, null))
                    return@launch
                }
                indexForBookUI.postValue(DataUIModel(false, data[0], null))
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                indexForBookUI.postValue(DataUIModel(false, null, err))
            }
        }
    }

    private fun doBillUser() {
        viewModelScope.launch {
            // The loading model goes out first, and then either the reply's data or an error
            // replaces it.
            billUserUI.postValue(DataUIModel(true, null, null))
            try {
                val data = homeRepo.billUser().data
                billUserUI.postValue(DataUIModel(false, data, null))
            }catch (ex: Throwable) {
                val err = processNetworkError(ex, getApplication())
                billUserUI.postValue(DataUIModel(false, null, err))
            }
        }
    }
}
