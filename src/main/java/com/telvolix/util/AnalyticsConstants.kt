/*
 * String keys for analytics logging, grouped as entry-type values, event names, notification names
 * and parameter keys. The string values are what gets recorded, so a Kotlin name can be renamed
 * freely, but changing a value changes the name that reaches the analytics backend.
 */
package com.telvolix.util

/**
 * Plain values rather than keys, sent under a parameter such as ENTRY_TYPE_PARAM.
 */
const val NATIVE_ENTRY = "native"
const val GOOGLE_ENTRY = "google"
const val FACEBOOK_ENTRY = "facebook"

//events
const val SUCCESSFUL_REGISTRATION_EVENT = "sign_up"
const val SUCCESSFUL_LOGIN_EVENT = "login"
const val NOTIFICATION_TURNED_OFF_EVENT = "notification_turned_off"
const val NOTIFICATION_CLICKED_EVENT = "notification_clicked"
const val FAILED_BOOK_SEARCH_RESULT_EVENT = "failed_book_search_result"
const val BOOK_DOWNLOAD_EVENT = "book_download"
const val BOOK_COMPLETION_AT_90_EVENT = "book_completion_at_90"
const val SESSION_START_EVENT = "session_start"
const val BOOK_SHARING_EVENT = "book_sharing"
const val BOOK_RATED_EVENT = "book_rated"

//notification names
const val ANNOUNCEMENTS_NOTIFICATION = "announcements"
const val APP_UPDATES = "app_updates"
const val NEW_RECOMMENDATION = "new_recommendation"

//params
const val NOTIFICATION_NAME_PARAM = "notification_name"
/**
 * Parameter keys that attach details to an event.
 */
const val ENTRY_TYPE_PARAM = "entry_type"
const val SEARCH_TEXT_PARAM = "search_text"
const val BOOK_ID_PARAM = "book_id"
const val BOOK_RATE_PARAM = "book_rate"
const val EMAIL_PARAM = "email"
