/*
 * Extension loaders that run in a coroutine and publish to the view model's holders with
 * postValue. loadHomeInfo first posts a loading state, runs a migration guarded by a preference
 * flag, then forwards every emitted home value. Any throwable from either loader, including the
 * migration, is turned into an error model.
 */
package com.telvolix.home

import android.app.Application

import com.telvolix.model.DataUIModel
import com.telvolix.model.ListUIModel
import com.telvolix.util.processNetworkError

import kotlinx.coroutines.flow.collect

suspend fun HomeViewModel.loadHomeInfo() {
    homeUI.postValue(DataUIModel(isLoading = true))
    try {
        if (!pref.migratedOldToNewDownloads()) {
            // one-time migration of the old downloaded books to the new downloads store
            repo.migrateFromDownloadBooksToNewDownloadBooks(pref.userEmail ?: "")
            // The flag is set only after the migration call returns. If that call throws, the flag
            // stays unset and the migration is tried again on the next load.
            pref.setMigratedOldToNewDownloads(true)
        }
        repo.getHomePageData().collect { info -> homeUI.postValue(info) }
    } catch (t: Throwable) {
        homeUI.postValue(DataUIModel(error = processNetworkError(t, getApplication<Application>())))
    }
}

suspend fun HomeViewModel.loadLibraryBooks() {
    try {
        // Each emission replaces the posted list. There is no loading state here, unlike
        // loadHomeInfo.
        libraryRepo.getLibraryBooks().collect { books -> libraryBooksUI.postValue(books) }
    } catch (t: Throwable) {
        libraryBooksUI.postValue(ListUIModel(error = processNetworkError(t, getApplication<Application>())))
    }
}
