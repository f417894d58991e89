/*
 * Checks that getPriceByLocale formats a known currency code with its symbol and an unknown one as
 * the amount followed by the code in capitals.
 */
package com.sysania.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Prices of rides and bookings, in the device's locale.
 */
@RunWith(RobolectricTestRunner::class)
class PriceFormatterTest {

    @Test
    fun priceInTheLocaleOrPlainWithAnUnknownCurrency() {
        assertEquals("€2.50", PriceFormatter.getPriceByLocale(2.5f, "EUR").toString())
        assertEquals("12.5 XYZ", PriceFormatter.getPriceByLocale(12.5f, "xyz").toString())
    }
}
