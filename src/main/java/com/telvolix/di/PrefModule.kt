/*
 * Registers SharedPref and FcmPrefManager as Koin singletons, each built once from the application
 * context by the provider functions below.
 */
package com.telvolix.di

import android.content.Context
import com.telvolix.util.FcmPrefManager
import com.telvolix.util.SharedPref
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val prefModule = module {
    single { provideSharedPreference(androidApplication()) }
    single { provideFcmPrefManager(androidApplication()) }
}

fun provideSharedPreference(context: Context) = SharedPref(context)
fun provideFcmPrefManager(context: Context) = FcmPrefManager(context)
