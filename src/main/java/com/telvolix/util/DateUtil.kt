/*
 * Converts between date strings, Date values and display text: server timestamps are parsed with
 * SimpleDateFormat patterns, compared with or shifted against the device clock, and rendered
 * either as relative phrases like "5 minutes ago" or as fixed patterns. The helpers build a new
 * SimpleDateFormat on each call, so no formatter state is shared between calls. getDateFromString,
 * getUserFriendlyTime(Date) and notificationsDateTimeFormat all feed into
 * getUserFriendlyTime(Long), which holds the relative-time thresholds. getWhen sorts a date into
 * the SOME_DAY to THIS_YEAR codes declared at the end of the object.
 */
package com.telvolix.util

import android.content.Context
import android.util.Log
import com.telvolix.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    private val DAY_OF_WEEK = SimpleDateFormat("EEE, LLL dd,", Locale.US)
    var SHORT_DATE_FORMAT = "yyyy-MM-dd"
    var LONG_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    var HUMAN_LONG_DATE_TIME_FORMAT = "dd MMM yyyy - hh:mma"
    /**
     * The trailing 'Z' is a quoted literal, not a zone field, so parsers using this pattern read
     * the time in the formatter's default zone and ignore any offset. These patterns are var, so
     * reassigning one changes what the top-level parsers accept.
     */
    var LONG_DATE_TIME_ZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    private const val MILLISECONDS_PER_MINUTE = 60000L
    const val MILLISECONDS_PER_HOUR = 60 * 60000L
    const val MILLISECONDS_PER_DAY = 24 * 60 * 60000L

    const val MILLISECONDS_PER_WEEK = 7 * 24 * 60 * 60000L
    /**
     * A year here is a fixed 365 days, so leap days are ignored in the birth-date and
     * relative-time thresholds.
     */
    private const val MILLISECONDS_PER_YEAR = 365 * 24 * 60 * 60000L


    //Returns when string
    fun getDateFromString(dateString: String?, formatString: String?): String {
        val format = SimpleDateFormat(formatString)
        format.timeZone = TimeZone.getTimeZone("GMT")
        // If parsing fails, convertedDate keeps the current time, so the result is "Just now".
        var convertedDate = Date()
        try {
            convertedDate = format.parse(dateString)
        } catch (e: ParseException) {
            Log.e("Date Log",e.message,e)
        }

        return DateUtil.getUserFriendlyTime(convertedDate)

    }

    /**
     * Uses the device's default locale and zone. Any exception thrown while formatting, for
     * example for a null date, is logged and null is returned.
     */
    fun convertDateToString(date: Date?, formatString: String?): String? {

        val format = SimpleDateFormat(formatString)
        try {
            return format.format(date)
        } catch (e: Exception) {
            Log.e("Date Log",e.message,e)
        }

        return null
    }


    /**
     * mm goes straight to Calendar.set, so it is zero-based (0 = January), and the time of day
     * stays at the current clock time. The date is valid only when it lies strictly between 10 and
     * 100 fixed-length years before now: a birth 5 years ago fails and one 30 years ago passes.
     */
    fun isDOBValid(yyyy: Int, mm: Int, dd: Int): Boolean {
        val dob = Calendar.getInstance()
        val today = Calendar.getInstance()

        dob.set(yyyy, mm, dd)

        val todayInMillis = today.timeInMillis

        val diffInMillis = todayInMillis - dob.timeInMillis

        return dob.before(today) && diffInMillis > 10 * MILLISECONDS_PER_YEAR && diffInMillis < 100 * MILLISECONDS_PER_YEAR
    }

    /**
     * Picks the first band the elapsed time falls in: under 1 minute, 1 hour, 1 day, 3.5 days
     * (half of MILLISECONDS_PER_WEEK) or 365 days, otherwise the year is shown. For example, 90
     * minutes gives 5400000 / 3600000 = 1, so the result is "1 hour ago". A future time gives a
     * negative difference and so "Just now".
     */
    fun getUserFriendlyTime(time: Long): String {
        val difference = System.currentTimeMillis() - time
        if (difference < MILLISECONDS_PER_MINUTE) {
            return "Just now"
        } else if (difference < MILLISECONDS_PER_HOUR) {
            val numDifference = difference / MILLISECONDS_PER_MINUTE
            return numDifference.toString() + if (numDifference == 1L) " minute ago" else " minutes ago"
        } else if (difference < MILLISECONDS_PER_DAY) {
            val numDifference = difference / MILLISECONDS_PER_HOUR
            return numDifference.toString() + if (numDifference == 1L) " hour ago" else " hours ago"
        } else if (difference < MILLISECONDS_PER_WEEK / 2) {
            // Integer division truncates, so 2.9 days shows as "2 days ago" followed by the clock
            // time.
            val numDifference = difference / MILLISECONDS_PER_DAY
            return numDifference.toString() + (if (numDifference == 1L) " day ago" else " days ago") + " " + SimpleDateFormat("'at' h.mm a", Locale.getDefault()).format(Date(time))
        } else if (difference < MILLISECONDS_PER_YEAR) {
            return SimpleDateFormat("MMM d 'at' h.mm a", Locale.getDefault()).format(Date(time))
        } else {
            return SimpleDateFormat("MMM d yyyy 'at' h.mm a", Locale.getDefault()).format(Date(time))
        }
    }

    /**
     * A null date gives an empty string instead of a time phrase.
     */
    fun getUserFriendlyTime(date: Date?): String {
        if (date == null)
            return ""
        return getUserFriendlyTime(date.time)
    }


    /**
     * The date is first shifted by getDateTimeByTimezone and then compared with today's midnight
     * from the device calendar. A date after midnight uses the relative phrase, the previous 24
     * hours use the yesterday string, the previous 7 days use the weekday name, the previous 365
     * days use month and day, and anything older adds the year.
     */
    fun notificationsDateTimeFormat(context: Context, date: Date): String {
        val dtCreated = getDateTimeByTimezone(date)
        val dtOfTheDay = Calendar.getInstance()
        dtOfTheDay.set(Calendar.HOUR_OF_DAY, 0)
        dtOfTheDay.set(Calendar.MINUTE, 0)
        dtOfTheDay.set(Calendar.SECOND, 0)

        val timeOfTheDay = dtOfTheDay.timeInMillis

        return if (dtCreated.time > timeOfTheDay)
            DateUtil.getUserFriendlyTime(dtCreated.time)
        else if (dtCreated.time > timeOfTheDay - MILLISECONDS_PER_DAY)
            context.getString(R.string.yesterday) + SimpleDateFormat(" 'at' h.mm a", Locale.getDefault()).format(dtCreated)
        else if (dtCreated.time > timeOfTheDay - MILLISECONDS_PER_WEEK)
            SimpleDateFormat("EEE 'at' h.mm a", Locale.getDefault()).format(dtCreated)
        else if (dtCreated.time > timeOfTheDay - MILLISECONDS_PER_YEAR)
            SimpleDateFormat("MMM d 'at' h.mm a", Locale.getDefault()).format(dtCreated)
        else
            SimpleDateFormat("MMM d yyyy 'at' h.mm a", Locale.getDefault()).format(dtCreated)
    }

    /**
     * UTC has a zero raw offset and never observes daylight time, so the two UTC steps leave the
     * instant unchanged. The net effect is to add the device zone's raw offset, plus its DST
     * savings when the shifted instant falls in daylight time. For example, in a UTC+2 zone
     * without DST, 10:00 UTC becomes an instant that reads 12:00 in UTC.
     */
    fun getDateTimeByTimezone(oldDate: Date?): Date {

        //get current time zone attributes
        val calendar = Calendar.getInstance()
        val tzCurrent = calendar.timeZone

        //specify the UTC time zone using its own string id
        val tzUTC = TimeZone.getTimeZone("UTC")

        //get a calendar object with time set to the value of the old date
        val mCal = GregorianCalendar()
        mCal.time = oldDate

        //specify the time zone of the old date
        mCal.timeZone = tzUTC

        //remove the time zone variance from the UTC time.
        mCal.add(
            Calendar.MILLISECOND,
            tzUTC.rawOffset * -1
        ) //check to see if the time zone is in daylight savings time
        if (tzUTC.inDaylightTime(mCal.time)) {
            //a time zone has attributes of standard offset and daylight variance
            //both of these attributes can be retrieved using the timezone object
            mCal.add(
                Calendar.MILLISECOND,
                mCal.timeZone.dstSavings * -1
            ) //if DST variance is in effect then it needs to removed
        }

        //now we can add the time zone variance for the desired location
        mCal.add(Calendar.MILLISECOND, tzCurrent.rawOffset)
        //check to see if desired time zone is in daylight savings time
        if (tzCurrent.inDaylightTime(mCal.time))
            mCal.add(Calendar.MILLISECOND, tzCurrent.dstSavings)
        //if DST variance is in effect then it needs to be added

        //return the new date
        return mCal.time
    }


    //get when
    fun getWhen(date: Date?): Int {
        // Week and day are compared only when the years match, and WEEK_OF_YEAR follows the device
        // locale's week rules. A date from an earlier week of the same year is THIS_YEAR, and one
        // from another year is SOME_DAY even if it is only a day away.
        val dateNow = Calendar.getInstance()
        var intDateWhen = 0

        val compareDate = Calendar.getInstance()
        compareDate.time = date
        if (dateNow.get(Calendar.YEAR) == compareDate.get(Calendar.YEAR))
            intDateWhen = if (dateNow.get(Calendar.WEEK_OF_YEAR) == compareDate.get(Calendar.WEEK_OF_YEAR)) {
                if (dateNow.get(Calendar.DAY_OF_YEAR) == compareDate.get(Calendar.DAY_OF_YEAR))
                    TODAY// today
                else
                    THIS_WEEK//  this week
            } else
                THIS_YEAR// this year
        else
            SOME_DAY


        return intDateWhen
    }

    /**
     * Parses yyyy-MM-dd in GMT+1 and builds "Born on the <day><suffix> of <Month>" using the
     * English month name. A null input returns "", while a parse failure returns the unfinished
     * "Born on the ".
     */
    fun convertDateToSentence(dateString: String?): String {
        var sentence = "Born on the "
        val format = "yyyy-MM-dd"
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+1"))
        val sdf = SimpleDateFormat(format)
        try {
            if (dateString == null) return ""
            sdf.timeZone = TimeZone.getTimeZone("GMT+1")
            calendar.time = sdf.parse(dateString)
            calendar[Calendar.HOUR_OF_DAY] = 0
            val day: String = calendar[Calendar.DAY_OF_MONTH].toString()
            val month: String = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG_FORMAT, Locale.ENGLISH)
            val finalDay: String
            // The endsWith checks give 21 → "21st" and 22 → "22nd", while 11, 12 and 13 fall
            // through to "th".
            finalDay = if (day.endsWith("1") && !day.endsWith("11")) day.trim { it <= ' ' } + "st" else if (day.endsWith("2") && !day.endsWith("12")) day.trim { it <= ' ' } + "nd" else if (day.endsWith("3") && !day.endsWith("13")) day.trim { it <= ' ' } + "rd" else day.trim { it <= ' ' } + "th"
            sentence = "Born on the $finalDay of $month"
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return sentence
    }


    /**
     * Under a minute only seconds are reported (45 → "45 seconds"). Otherwise whole minutes are
     * shown plus the zero-padded remaining seconds: 125 → "2 minutes, 05 seconds", and 120 → "2
     * minutes".
     */
    fun calcMinsFromSecs(totalSecs: Int): String {
        var string = ""
        if (totalSecs <= 59) {
            string = String.format(Locale.ENGLISH, "%01d seconds", totalSecs)
        } else {
            val minutes = totalSecs / 60
            val seconds = totalSecs % 60
            string =
                if (seconds == 0) String.format(Locale.ENGLISH, "%01d minutes", minutes) else String.format(
                    Locale.ENGLISH,
                    "%01d minutes, %02d seconds",
                    minutes,
                    seconds
                )
        }
        return string
    }


    // Formats as "mm:ss", or "h:mm:ss" once an hour is reached
    fun getMinuteAndSecondTimer(milliSeconds: Long): String {
        // The sub-second remainder is dropped. For example, 3725000 ms → 3725 s → 62 min 5 s →
        // "1:02:05", while 65000 ms → "01:05".
        val totalSecs = milliSeconds / 1000
        val seconds = (totalSecs % 60).toInt()
        val totalMins = (totalSecs / 60).toInt()
        if (totalMins >= 60) {
            val hours = totalMins / 60
            val minutes = totalMins % 60
            return hours.toString() + ":" + (if (minutes < 10) "0$minutes" else minutes.toString()) + ":" + if (seconds < 10) "0$seconds" else seconds.toString()

        }

        return (if (totalMins < 10) "0$totalMins" else totalMins.toString()) + ":" + if (seconds < 10) "0$seconds" else seconds.toString();
    }


    /**
     * These are the codes that getWhen returns.
     */
    const val SOME_DAY = 0
    const val TODAY = 1
    const val THIS_WEEK = 2
    const val THIS_YEAR = 3
}

/**
 * Rewrites the timestamp as day/month/year. An unparseable string throws ParseException to the
 * caller, unlike dateToTelvolixStyleFormatter, which returns "" on any failure.
 */
fun dateToNormalFormatter(date: String): String {
    val simpleDateFormat = SimpleDateFormat(DateUtil.LONG_DATE_TIME_ZONE_FORMAT)
    val dateFromServer = simpleDateFormat.parse(date)

    val formatter = SimpleDateFormat("dd/MM/yyyy")
    val dateFormatted = formatter.format(dateFromServer)

    return dateFormatted
}

/**
 * Throws ParseException when the string does not match LONG_DATE_TIME_ZONE_FORMAT.
 */
fun dateFromString(date: String): Date {
    val simpleDateFormat = SimpleDateFormat(DateUtil.LONG_DATE_TIME_ZONE_FORMAT)
    val dateFromServer = simpleDateFormat.parse(date)
    return dateFromServer
}

/**
 * Expects the space-separated form without fractional seconds, and throws ParseException
 * otherwise.
 */
fun updateDateToNormalFormatter(date: String): Date {
    val simpleDateFormat = SimpleDateFormat(DateUtil.LONG_DATE_TIME_FORMAT)
    val dateFromServer = simpleDateFormat.parse(date)
    return dateFromServer
}

fun dateToTelvolixStyleFormatter(date: String): String {
    return try {
        val dateFromServer = SimpleDateFormat(DateUtil.LONG_DATE_TIME_ZONE_FORMAT).parse(date)
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        formatter.format(dateFromServer)
    } catch (e: Exception) {
        ""
    }
}

/**
 * Formats today's date as dd/MM/yyyy with the given locale, which defaults to the device locale.
 */
fun getCurrentTime(locale: Locale = Locale.getDefault()): String {
    val calendar = Calendar.getInstance()
    val date = calendar.time
    val dateFormatter = SimpleDateFormat("dd/MM/yyyy", locale)
    return dateFormatter.format(date)
}
