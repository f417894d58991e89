package com.sysania.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * The date, text and input rules that registration, booking ahead, the terms prompt and the
 * profile rest on.
 */
class UtilsTest {

    /** Registration: the picked birth date is written per country and read back as that UTC day. */
    @Test
    fun birthDateIsWrittenAndReadBackPerCountry() {
        val fifthOfMarch2000Utc = 952214400L
        for ((country, text) in listOf("US" to "03/05/2000", "JP" to "2000/03/05", "ES" to "05/03/2000")) {
            assertEquals(text, DateConverter.getDateByCountryFromDayMonthYear(5, Calendar.MARCH, 2000, country))
            assertEquals(fifthOfMarch2000Utc, DateConverter.getTimestampByDateAndCountry(text, country))
        }
        assertEquals(0L, DateConverter.getTimestampByDateAndCountry("", "ES"))
    }

    /** The minimum age counts a year only once its birthday is reached. */
    @Test
    fun ageCountsWholeYears() {
        val born = GregorianCalendar(2000, Calendar.MARCH, 5).time
        assertEquals(15, DateManagement.getDiffYears(born, GregorianCalendar(2016, Calendar.MARCH, 4).time))
        assertEquals(16, DateManagement.getDiffYears(born, GregorianCalendar(2016, Calendar.MARCH, 5).time))
    }

    /** Booking ahead: a slot's start second of the day becomes the hour shown, and that hour of a
     * day is the epoch second in the area's timezone. */
    @Test
    fun slotHoursAndTheirEpochInTheAreaTimezone() {
        assertEquals("07:30", DateConverter.getHourBySecondsOfDay(27000))
        val epoch = DateConverter.getTimestampByDateAndFormatAndTimezone("20240305 07:30", "yyyyMMdd HH:mm", "Europe/Madrid")
        assertEquals(1709620200L, epoch)
        assertEquals("20240305 07:30", DateConverter.getDateByTimestampAndFormatAndTimezone(epoch, "yyyyMMdd HH:mm", "Europe/Madrid"))
        assertEquals("20240305 06:30", DateConverter.getDateByTimestampAndFormatAndTimezone(epoch, "yyyyMMdd HH:mm", "UTC"))
        assertEquals(0L, DateConverter.getTimestampByDateAndFormatAndTimezone("20240305", "yyyyMMdd HH:mm", "Europe/Madrid"))
    }

    /** New terms: "later" pressed today (stored as the day's first second) hides the prompt until tomorrow. */
    @Test
    fun laterPressedTodayCountsAsToday() {
        val today = DateManagement.getTimeWithoutHours()
        assertTrue(DateManagement.isToday(today))
        assertFalse(DateManagement.isToday(today - 1))
    }

    @Test
    fun longNamesAreCutPastTheLimitOnly() {
        assertEquals("abcde", StringManagement.cutTextIfItPassOfXCharacters("abcde", 5))
        assertEquals("abcde...", StringManagement.cutTextIfItPassOfXCharacters("abcdef", 5))
    }

    @Test
    fun validationsOfTypedText() {
        assertTrue(Validations.isEmpty(null))
        assertTrue(Validations.isEmpty(""))
        assertFalse(Validations.isEmpty(" "))
        assertFalse(Validations.isEqual("secret1", "Secret1"))
        assertTrue(Validations.hasNumbers("+34 930"))
        assertFalse(Validations.hasNumbers("none"))
    }
}
