// Stand-in for Play services' ApiException (see the Google Sign-In stand-in, auth/api/signin/GoogleSignIn.kt):
// a failed call's status code and message.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int, reason: String) : Exception("$statusCode: $reason")
