/*
 * Calendar helpers for day and year arithmetic, zero padding and building day/month/year strings.
 * They read the JVM default time zone through Calendar.getInstance and hold no state of their own.
 */
package com.sysania.utils

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object DateManagement {

    private fun getCalendar(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }


    /**
     * Pads only values below 10, so 7 becomes "07" and 12 stays "12".
     */
    fun addZeroIfItIsLessThanTen(number: Long): String {
        return if (number < 10) "0$number" else "$number"
    }

    fun isToday(timestamp: Long): Boolean {
        val date = Date()
        date.time = getTimeWithoutHours()
        val compare = Date()
        compare.time = timestamp
        return !compare.before(date)
    }

    /**
     * Clears every field below the day, giving the start of the current day in the default zone,
     * returned in seconds rather than milliseconds.
     */
    fun getTimeWithoutHours(): Long {
        val c = Calendar.getInstance()
        c.set(Calendar.MILLISECOND, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.HOUR_OF_DAY, 0)
        return c.timeInMillis / 1000
    }

    fun getNowInTimestamp(): Long = System.currentTimeMillis() / 1000


    /**
     * Counts whole years. From 15 June to 14 June twenty years later, the year difference is 20,
     * and the month-day check then drops it to 19.
     */
    fun getDiffYears(first: Date, last: Date): Int {
        val a = getCalendar(first)
        val b = getCalendar(last)
        var diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR)
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
            a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE)
        ) {
            diff--
        }
        return diff
    }

    /**
     * Both overloads truncate toward zero, so a 36-hour gap gives 1 and a negative gap gives a
     * negative count.
     */
    fun daysBetween(startDate: Long, endDate: Long): Long = TimeUnit.MILLISECONDS.toDays(endDate - startDate)
    fun daysBetween(startDate: Calendar, endDate: Calendar): Long = TimeUnit.MILLISECONDS.toDays(endDate.timeInMillis - startDate.timeInMillis)

    /**
     * month is zero-based and gets 1 added. Each branch pads whichever of day and month is below
     * 10, so day 5 and month 0 give "05/01/" followed by the year.
     */
    fun getDateReformatted(day: Int, month: Int, year: Int):StringBuilder{
        return if(day < 10 && month + 1 < 10) {
            val d = StringBuilder()
            d.append("0").append(day).append("/").append("0").append(month + 1).append("/").append(year)
        } else if(day < 10 && month + 1 >= 10) {
            val d = StringBuilder()
            d.append("0").append(day).append("/").append(month + 1).append("/").append(year)
        }
        else if(day >= 10 && month + 1 < 10) {
            val d = StringBuilder()
            d.append(day).append("/").append("0").append(month + 1).append("/").append(year)
        }
        else {
            val d = StringBuilder()
            d.append(day).append("/").append(month + 1).append("/").append(year)
        }
    }
}
