package com.telvolix.util

import android.content.Context
import com.google.gson.Gson
import com.telvolix.R
import com.telvolix.model.ApiError
import java.io.IOException
import retrofit2.HttpException

/**
 * The message to show for a failed call: the server's own message from its ApiError body, a
 * no-connection message when the request never got an answer, and null for no failure at all.
 */
fun Throwable?.processNetworkError(context: Context): String? = when (this) {
    null -> null
    is HttpException -> try {
        Gson().fromJson(response()?.errorBody()?.string(), ApiError::class.java)?.errorMessage
            ?: context.getString(R.string.something_went_wrong)
    } catch (e: Exception) {
        context.getString(R.string.something_went_wrong)
    }
    is IOException -> context.getString(R.string.no_internet_connection)
    else -> context.getString(R.string.something_went_wrong)
}

@JvmName("processNetworkErrorOf")
fun processNetworkError(throwable: Throwable?, context: Context): String? = throwable.processNetworkError(context)
