/*
 * Formats Unix timestamps in seconds into strings and parses date strings back into seconds.
 * Patterns come from an explicit format, a DateFormat style or a two-letter country code. Each
 * call builds its own SimpleDateFormat or DateFormat, so no formatter is shared between calls.
 * Seconds are multiplied by 1000 before a Date is built, and milliseconds are divided by 1000
 * after parsing. Failures end as an empty string, zero or the unchanged input, depending on the
 * method.
 */
package com.sysania.utils

import com.sysania.domain.entities.Info
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateConverter : Date() {

    /**
     * The timestamp is in seconds. A null timezone leaves the formatter on the JVM default zone,
     * and an unknown zone ID falls back to GMT, as TimeZone.getTimeZone does.
     */
    fun getDateByTimestampAndFormatAndTimezone(timestamp: Long, format: String, timezone: String?): String {
        val sdf: SimpleDateFormat
        // Any exception, including an invalid pattern, yields an empty string instead of
        // propagating.
        return try {
            sdf = SimpleDateFormat(format)
            if (timezone != null) {
                sdf.timeZone = TimeZone.getTimeZone(timezone)
            }
            sdf.format(Date(timestamp * 1000))
        } catch (e: java.lang.Exception) {
            ""
        }

    }

    /**
     * dateFormat takes a DateFormat style constant such as DateFormat.SHORT or DateFormat.LONG.
     * Because locale has a default but timezone after it does not, a caller that keeps the default
     * locale must pass timezone by name.
     */
    fun getDateByTimestampAndDateFormatAndLocaleAndTimezone(
        timestamp: Long, dateFormat: Int,
        locale: Locale = Info.Internationalization().locale(), timezone: String?
    ): String {
        return try {
            val date = Date(timestamp * 1000)
            val df = DateFormat.getDateInstance(dateFormat, locale)
            if (timezone != null) {
                df.timeZone = TimeZone.getTimeZone(timezone)
            }
            df.format(date)
        } catch (e: java.lang.Exception) {
            ""
        }

    }

    /**
     * Returns epoch seconds, or 0 when the text does not match the pattern. An invalid pattern
     * throws from the constructor below, since only ParseException is caught.
     */
    fun getTimestampByDateAndFormatAndTimezone(date: String, format: String, timezone: String?): Long {

        val sdf = SimpleDateFormat(format)
        if (timezone != null) {
            sdf.timeZone = TimeZone.getTimeZone(timezone)
        }
        return try {
            sdf.parse(date).time / 1000

        } catch (e: ParseException) {
            e.printStackTrace()
            0
        }

    }

    /**
     * Parses date with the from pattern and prints it with the to pattern. On ParseException the
     * original string is returned unchanged.
     */
    fun convertDate(date: String, from: String, to: String): String {
        val inputFormat = SimpleDateFormat(from)
        val outputFormat = SimpleDateFormat(to)
        var dateParsed = date
        try {
            dateParsed = outputFormat.format(inputFormat.parse(date))
        } catch (exception: ParseException) {
            Log.getStackTraceString(exception)
        }
        return dateParsed
    }

    /**
     * Minutes are total minutes minus whole hours times 60, and leftover seconds are dropped: 3725
     * gives 1 hour and 62 - 60 = 2 minutes, so "01:02". Hours are not wrapped, so 90000 gives
     * "25:00".
     */
    fun getHourBySecondsOfDay(seconds: Long): String {
        return DateManagement.addZeroIfItIsLessThanTen(TimeUnit.SECONDS.toHours(seconds)) + ":" +
                DateManagement.addZeroIfItIsLessThanTen(TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.SECONDS.toHours(seconds) * 60)
    }

    fun getHourByTimestamp(timestamp: Long): String {
        return SimpleDateFormat("HH:mm").format(Date(1000 * timestamp))
    }

    /**
     * JP, KR, KP, IR and CH get year-first dates, US gets month-first and every other code gets
     * day-first, all in the JVM default zone.
     */
    fun getDateByCountryFromTimestamp(timestamp: Long, country: String): String {

        return when (country) {
            "JP" -> SimpleDateFormat("yyyy/MM/dd").format(Date(1000 * timestamp))
            "KR" -> SimpleDateFormat("yyyy/MM/dd").format(Date(1000 * timestamp))
            "KP" -> SimpleDateFormat("yyyy/MM/dd").format(Date(1000 * timestamp))
            "US" -> SimpleDateFormat("MM/dd/yyyy").format(Date(1000 * timestamp))
            "IR" -> SimpleDateFormat("yyyy/MM/dd").format(Date(1000 * timestamp))
            "CH" -> SimpleDateFormat("yyyy/MM/dd").format(Date(1000 * timestamp))
            else -> SimpleDateFormat("dd/MM/yyyy").format(Date(1000 * timestamp))
        }
    }


    /**
     * month is zero-based, as Calendar.set expects, so 0 is January. The time of day stays at the
     * current clock time, which the date-only pattern hides.
     */
    fun getDateByCountryFromDayMonthYear(day: Int, month: Int, year: Int, country: String): String {
        val sdf: SimpleDateFormat = when (country) {
            "US" -> SimpleDateFormat("MM/dd/yyyy")
            "CH", "IR", "JP", "KP", "KR" -> SimpleDateFormat("yyyy/MM/dd")
            else -> SimpleDateFormat("dd/MM/yyyy")
        }

        val cal = Calendar.getInstance()
        cal.set(year, month, day)
        return sdf.format(cal.time)
    }

    /**
     * For the listed countries, a 24-hour "14:05" becomes "02:05" followed by the default locale's
     * PM marker. Other countries, and text that fails to parse, come back unchanged.
     */
    fun getHourByCountryFromFormatHHmm(time: String, country: String): String {
        when (country) {
            "GB", "AU", "NZ", "PH", "US", "CA" -> return convertDate(time, "HH:mm", "hh:mm a")
            else -> return time
        }
    }

    /**
     * Uses the same country list as the method above, so 12-hour and 24-hour output agree between
     * the two.
     */
    fun getHourByCountryFromTimestamp(timestamp: Long, country: String): String {
        return when (country) {
            "GB", "AU", "NZ", "PH", "US", "CA" -> SimpleDateFormat("hh:mm a").format(Date(1000 * timestamp))
            else -> SimpleDateFormat("HH:mm").format(Date(1000 * timestamp))
        }
    }


    fun getDaybyFormatAndDaysAgo(format: String, daysAgo: Int): String {
        // daysAgo * 86400 is Int arithmetic, so it is exact only up to roughly 24855 days. The
        // result is formatted in the default zone.
        val daysAgoTimestamp = (System.currentTimeMillis() / 1000) - (daysAgo * 86400)
        return getDateByTimestampAndFormatAndTimezone(daysAgoTimestamp, format, null)
    }

    /**
     * Each branch parses the country's pattern as UTC midnight and returns epoch seconds, or 0 on
     * a parse failure. For example, "US" expects "MM/dd/yyyy", and "FR" falls to the day-first
     * else branch.
     */
    fun getTimestampByDateAndCountry(date: String, country: String): Long {
        return when (country) {
            "JP" -> {
                val sdf = SimpleDateFormat("yyyy/MM/dd")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    sdf.parse(date).time / 1000
                } catch (e: ParseException) {
                    e.printStackTrace()
                    0
                }
            }
            "KR" -> {
                val sdf = SimpleDateFormat("yyyy/MM/dd")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    sdf.parse(date).time / 1000
                } catch (e: ParseException) {
                    e.printStackTrace()
                    0
                }
            }
            "KP" -> {
                val sdf = SimpleDateFormat("yyyy/MM/dd")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    sdf.parse(date).time / 1000
                } catch (e: ParseException) {
                    e.printStackTrace()
                    0
                }
            }
            "US" -> {
                val sdf = SimpleDateFormat("MM/dd/yyyy")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    sdf.parse(date).time / 1000
                } catch (e: ParseException) {
                    e.printStackTrace()
                    0
                }
            }
            "IR" -> {
                val sdf = SimpleDateFormat("yyyy/MM/dd")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    sdf.parse(date).time / 1000
                } catch (e: ParseException) {
                    e.printStackTrace()
                    0
                }
            }
            "CH" -> {
                val sdf = SimpleDateFormat("yyyy/MM/dd")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    sdf.parse(date).time / 1000
                } catch (e: ParseException) {
                    e.printStackTrace()
                    0
                }
            }

            else -> {
                val sdf = SimpleDateFormat("dd/MM/yyyy")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    sdf.parse(date).time / 1000
                } catch (e: ParseException) {
                    e.printStackTrace()
                    0
                }
            }
        }
    }
}
