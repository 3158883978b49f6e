/*
 * Adds headers to each outgoing OkHttp request, choosing them by URL. URLs containing login,
 * register or forgetpassword get only Content-Type and os. Other URLs also get the Koin-injected
 * token and a version header, but only when the token is non-empty.
 */
package com.telvolix.util

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RequestInterceptor : Interceptor, KoinComponent {

    private val pref: SharedPref by inject()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var newReq: Request? = null
        // Matching is by substring over the whole URL string, query included.
        val originalReq = chain.request()
        // Authentication endpoints are sent without the token headers
        if (!originalReq.url().toString().contains("login") && !originalReq.url().toString()
                .contains("register") && !originalReq.url().toString().contains("forgetpassword")
        ) {
            // With a null or empty token, the original request goes out with no headers added.
            if (pref.accessToken.isNullOrEmpty().not()) {
                // header replaces an existing value, but addHeader appends, so a request that
                // already has Content-Type gets a second one.
                newReq = originalReq.newBuilder()
                    .header("token", pref.accessToken!!)
                    .header("version", "2.0.8")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("os", "android")
                    .build()
            }
            return chain.proceed(newReq ?: originalReq)
        }
        val authReq = originalReq.newBuilder()
            .addHeader("Content-Type", "application/json")
            .addHeader("os", "android")
            .build()
        return chain.proceed(authReq)
    }

}
