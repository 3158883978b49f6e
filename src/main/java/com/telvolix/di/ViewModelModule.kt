/*
 * Registers a Koin view-model factory for each of the seven screens. Every get() is resolved by
 * type from the loaded modules, so the number of get() calls must match each constructor's
 * parameters after the Application.
 */
package com.telvolix.di

import com.telvolix.account.AccountViewModel
import com.telvolix.auth.AuthViewModel
import com.telvolix.explore.ExploreViewModel
import com.telvolix.home.HomeViewModel
import com.telvolix.library.LibraryViewModel
import com.telvolix.reader.ReaderViewModel
import com.telvolix.review.ReviewViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each screen's view model, built with the repositories and SharedPref it declares.
 */
val viewModelModule = module {
    viewModel { AuthViewModel(androidApplication(), get(), get()) }
    // The six dependencies are filled in constructor order. A new HomeViewModel parameter needs
    // another get() here and a definition for its type in a loaded module.
    viewModel { HomeViewModel(androidApplication(), get(), get(), get(), get(), get(), get()) }
    viewModel { LibraryViewModel(androidApplication(), get(), get()) }
    viewModel { AccountViewModel(androidApplication(), get(), get()) }
    viewModel { ExploreViewModel(androidApplication(), get(), get(), get(), get()) }
    viewModel { ReaderViewModel(androidApplication(), get(), get(), get(), get(), get()) }
    viewModel { ReviewViewModel(androidApplication(), get(), get(), get()) }
}
