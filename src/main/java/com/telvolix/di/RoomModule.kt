/*
 * Declares a Koin module that exposes one database instance from AppDatabase.getAppDatabase and
 * five DAO singletons drawn from it. Each DAO definition resolves the database with get(), so Koin
 * builds the database on first demand and every DAO shares it.
 */
package com.telvolix.di

import android.content.Context
import com.telvolix.repo.local.AppDatabase
import com.telvolix.repo.local.BookDao
import com.telvolix.repo.local.ExploreDao
import com.telvolix.repo.local.HomeDao
import com.telvolix.repo.local.ReaderDao
import com.telvolix.repo.local.UserDao
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val roomModule = module {

    single { createDatabase(androidApplication()) }

    // get() makes Koin resolve the AppDatabase singleton defined above, and resolution fails at
    // runtime if that definition is missing.
    single { getUserDao(appDatabase = get()) }

    single { getHomeDao(appDatabase = get()) }

    single { getBookDao(appDatabase = get()) }

    single { getExploreDao(appDatabase = get()) }

    single { getReaderDao(appDatabase = get()) }

}

fun createDatabase(context: Context) = AppDatabase.getAppDatabase(context)

fun getUserDao(appDatabase: AppDatabase): UserDao {
    return appDatabase.userDao()
}

fun getHomeDao(appDatabase: AppDatabase): HomeDao {
    return appDatabase.homeDao()
}

fun getBookDao(appDatabase: AppDatabase): BookDao {
    return appDatabase.bookDao()
}

fun getExploreDao(appDatabase: AppDatabase): ExploreDao {
    return appDatabase.exploreDao()
}

fun getReaderDao(appDatabase: AppDatabase): ReaderDao {
    return appDatabase.readerDao()
}
