package com.telvolix

import androidx.multidex.MultiDexApplication
import com.telvolix.di.networkModule
import com.telvolix.di.prefModule
import com.telvolix.di.repositoryModule
import com.telvolix.di.roomModule
import com.telvolix.di.viewModelModule
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class Telvolix : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Koin starts before anything else in the app, so every later inject or viewModel lookup
        // can resolve from these modules.
        startKoin {
            // Koin 2.2's timing of module loads at the default INFO level calls kotlin.time
            // classes that the Kotlin 1.7 runtime no longer has in that form; only errors are logged.
            androidLogger(Level.ERROR)
            androidContext(this@Telvolix)
            modules(
                networkModule,
                repositoryModule,
                prefModule,
                roomModule,
                viewModelModule
            )
        }
        // Both timeouts are in milliseconds (30 s). The database lets PRDownloader keep download
        // progress so interrupted downloads can resume.
        val config: PRDownloaderConfig  = PRDownloaderConfig.newBuilder()
            .setDatabaseEnabled(true)
            .setReadTimeout(30_000)
            .setConnectTimeout(30_000)
            .build()
        PRDownloader.initialize(applicationContext, config)
    }

}
