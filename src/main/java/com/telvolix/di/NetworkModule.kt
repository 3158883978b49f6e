/*
 * Each of the seven API services is created from one Retrofit singleton, so all of them share one
 * OkHttp client, one Gson converter and one base URL. Koin builds that Retrofit the first time any
 * service, or Retrofit itself, is requested.
 */
package com.telvolix.di

import android.content.Context
import com.telvolix.R
import com.telvolix.repo.remote.AccountApiService
import com.telvolix.repo.remote.ExploreApiService
import com.telvolix.repo.remote.HomeApiService
import com.telvolix.repo.remote.LibraryApiService
import com.telvolix.repo.remote.ReaderApiService
import com.telvolix.repo.remote.ReviewApiService
import com.telvolix.repo.remote.UserApiService
import com.telvolix.util.RequestInterceptor
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit for the whole backend; its base URL is the base_url string resource, and every
 * request passes RequestInterceptor, which adds the token headers.
 */
val networkModule = module {
    // androidApplication() only works when Koin was started with an Android context. Without that
    // context, resolving this definition throws.
    single { provideRetrofit(androidApplication()) }
    // Retrofit creates the service from the interface's annotations. Because it is a single, every
    // consumer of UserApiService gets the same proxy.
    single { get<Retrofit>().create(UserApiService::class.java) }
    single { get<Retrofit>().create(AccountApiService::class.java) }
    single { get<Retrofit>().create(HomeApiService::class.java) }
    single { get<Retrofit>().create(LibraryApiService::class.java) }
    single { get<Retrofit>().create(ExploreApiService::class.java) }
    single { get<Retrofit>().create(ReaderApiService::class.java) }
    single { get<Retrofit>().create(ReviewApiService::class.java) }
}

/**
 * Each call builds a new OkHttpClient and Retrofit. Under the single above, this happens once per
 * Koin start.
 */
fun provideRetrofit(context: Context): Retrofit = Retrofit.Builder()
    .baseUrl(context.getString(R.string.base_url))
    .client(OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build())
    .addConverterFactory(GsonConverterFactory.create())
    .build()
