/*
 * Checks that `Info.Internationalization().getTimezone()` writes the default zone's offset as a
 * GMT id that keeps its minutes, such as GMT+5:30, and that `TimeZone.getTimeZone` reads that id
 * back to the same raw offset.
 */
package com.sysania.domain

import com.sysania.domain.entities.Info
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

/**
 * The device's UTC offset as the notification list hands it to `TimeZone.getTimeZone`.
 */
class InfoTest {

    @Test
    fun timezoneKeepsTheZerosThatBelongToTheOffset() {
        val saved = TimeZone.getDefault()
        try {
            for ((zone, expected) in listOf("Australia/Brisbane" to "GMT+10", "Asia/Kolkata" to "GMT+5:30",
                "America/Caracas" to "GMT-4", "UTC" to "GMT+0")) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone))
                val id = Info.Internationalization().getTimezone()
                assertEquals(expected, id)
                // getTimeZone falls back to GMT for an id it cannot parse, so a malformed id fails
                // here for every non-zero offset.
                assertEquals(TimeZone.getTimeZone(zone).rawOffset, TimeZone.getTimeZone(id).rawOffset)
            }
        } finally {
            TimeZone.setDefault(saved)
        }
    }
}
