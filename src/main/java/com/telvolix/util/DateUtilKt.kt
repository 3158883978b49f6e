package com.telvolix.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun dateToNormalFormatter(date: String): String {
    // The 'Z' is quoted as a literal, so the text is read in the default time zone. A mismatching
    // string throws ParseException.
    val simpleDateFormat = SimpleDateFormat(DateUtil.LONG_DATE_TIME_ZONE_FORMAT)
    val dateFromServer = simpleDateFormat.parse(date)

    val formatter = SimpleDateFormat("dd/MM/yyyy")
    val dateFormatted = formatter.format(dateFromServer)

    return dateFormatted
}

fun dateFromString(date: String): Date {
    val simpleDateFormat = SimpleDateFormat(DateUtil.LONG_DATE_TIME_ZONE_FORMAT)
    val dateFromServer = simpleDateFormat.parse(date)
    return dateFromServer
}

fun updateDateToNormalFormatter(date: String): Date {
    val simpleDateFormat = SimpleDateFormat(DateUtil.LONG_DATE_TIME_FORMAT)
    val dateFromServer = simpleDateFormat.parse(date)
    return dateFromServer
}

fun dateToTelvolixStyleFormatter(date: String): String {
    // Any parse failure yields an empty string instead of an exception.
    return try {
        val dateFromServer = SimpleDateFormat(DateUtil.LONG_DATE_TIME_ZONE_FORMAT).parse(date)
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        formatter.format(dateFromServer)
    } catch (e: Exception) {
        ""
    }
}

fun getCurrentTime(locale: Locale = Locale.getDefault()): String {
    val calendar = Calendar.getInstance()
    val date = calendar.time
    // Day-first date of the current moment, formatted with the given locale.
    val dateFormatter = SimpleDateFormat("dd/MM/yyyy", locale)
    return dateFormatter.format(date)
}
