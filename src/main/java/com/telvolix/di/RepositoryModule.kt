/*
 * Registers the app's repositories in a Koin module so each is built once, lazily, with every
 * constructor argument resolved by type from the loaded modules.
 */
package com.telvolix.di

import com.telvolix.repo.AccountRepository
import com.telvolix.repo.ExploreRepository
import com.telvolix.repo.HomeRepository
import com.telvolix.repo.LibraryRepository
import com.telvolix.repo.ReaderRepository
import com.telvolix.repo.ReviewRepository
import com.telvolix.repo.UserRepository

import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

/**
 * androidApplication() resolves only if Koin was started with an Android context, and declaration
 * order here does not matter because each get() runs on first request.
 */
val repositoryModule = module {
    single { UserRepository(get(), get(), get()) }
    single { HomeRepository(get(), get(), get(), get(), get(), androidApplication()) }
    single { LibraryRepository(get(), get(), androidApplication()) }
    single { AccountRepository(get(), get(), get(), get(), get(), get()) }
    single { ExploreRepository(get(), get(), get(), get(), get(), androidApplication()) }
    single { ReaderRepository(get(), get(), androidApplication()) }
    single { ReviewRepository(get()) }
}
