/*
 * Serves explore-screen data by combining a local cache of parent sections with remote services.
 * getExploreData emits the cached sections, then fetches fresh ones, stores them and emits the
 * cache again. Every list it emits is read back from the database, with any error attached through
 * processNetworkError. The other methods pass their calls straight to one API service or to the
 * book DAO.
 */
package com.telvolix.repo

import android.content.Context

import com.telvolix.explore.model.ParentSection
import com.telvolix.explore.model.SearchReq
import com.telvolix.explore.model.SearchResp
import com.telvolix.home.model.SaveBookReq
import com.telvolix.home.model.SectionBooks
import com.telvolix.model.DataResp
import com.telvolix.model.ListResp
import com.telvolix.model.ListUIModel
import com.telvolix.model.MessageResp
import com.telvolix.repo.local.BookDao
import com.telvolix.repo.local.ExploreDao
import com.telvolix.repo.remote.ExploreApiService
import com.telvolix.repo.remote.HomeApiService
import com.telvolix.repo.remote.LibraryApiService
import com.telvolix.util.processNetworkError

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

class ExploreRepository(
  private val apiService: ExploreApiService,
  private val homeService: HomeApiService,
  private val libraryService: LibraryApiService,
  private val bookDao: BookDao,
  private val exploreDao: ExploreDao,
  private val context: Context,
  ) {

  // Emits cached sections first, then refreshed ones; on failure falls back to the cache with the error.
  fun getExploreData(): Flow<ListUIModel<ParentSection>> = flow {
    emit(getParentSectionsDb(null))
  }.onCompletion {
    // This block runs after the cached emit; if the API call or the DAO write throws here, the
    // catch below still handles it.
    emit(getParentSectionsApi())
  }.catch {
    // The cached rows are emitted again, so the screen keeps what it had while the mapped error is
    // shown.
    emit(getParentSectionsDb(it))
  }

  private suspend fun getParentSectionsApi(): ListUIModel<ParentSection> {
    val response = apiService.getExploreData()
    // A null list skips the write, so the emitted list is the cache as it was.
    response.list?.let {
      exploreDao.addParentSections(it)
    }
    // Returning the database read rather than the response keeps the emitted list the same as what
    // is stored.
    return getParentSectionsDb(null)
  }

  suspend fun saveBookToLibrary(req: SaveBookReq): MessageResp{
    return homeService.saveBookToLibrary(req)
  }

  suspend fun removeBookLibrary(bookId: Int): MessageResp{
    return libraryService.deleteBookFromLibrary(bookId)
  }

  /**
   * This deletes only the local row; removeBookLibrary changes only the remote library.
   */
  suspend fun deleteBookFromDb(bookId: Int){
    bookDao.deleteBook(bookId)
  }

  suspend fun getSectionsFromParent(parentName: String): ListResp<SectionBooks>{
    return apiService.getSectionsFromParent(parentName)
  }

  suspend fun suggestBook(term: String): ListResp<SearchReq>{
    return apiService.suggestBook(term)
  }

  suspend fun search(searchReq: SearchReq): DataResp<SearchResp>{
    return apiService.search(searchReq)
  }


  /**
   * A null throwable is passed for reads that had no failure.
   */
  private suspend fun getParentSectionsDb(throwable: Throwable?): ListUIModel<ParentSection> {
    return ListUIModel(list = exploreDao.getParentSections(), error = processNetworkError(throwable, context))
  }

}
