/*
 * Holds one email, written and read by Gson under the key email.
 */
package com.telvolix.auth.model

import com.google.gson.annotations.SerializedName

data class ForgetPassReq(@SerializedName(value = "email") var email: String? = "")
