// Stand-in for Play services' Task (see the Google Sign-In stand-in, auth/api/signin/GoogleSignIn.kt): an
// already completed task holding its result or the exception it failed with.
package com.google.android.gms.tasks

class Task<T> internal constructor(private val result: T?, private val exception: Exception?) {

    // Throws the failure if it is an exceptionType, or else wrapped in an IllegalStateException.
    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        exception?.let { throw if (exceptionType.isInstance(it)) exceptionType.cast(it)!! else IllegalStateException(it) }
        return result
    }
}
