package com.sysania.utils

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config as RobolectricConfig

/**
 * Prices of rides and bookings, in the device's locale.
 */
@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(application = android.app.Application::class, qualifiers = "en-rUS") // until the presentation layer joins the build
class PriceFormatterTest {

    @Before
    fun setUp() {
        Config.context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun priceInTheLocaleOrPlainWithAnUnknownCurrency() {
        assertEquals("€2.50", PriceFormatter.getPriceByLocale(2.5f, "EUR").toString())
        assertEquals("12.5 XYZ", PriceFormatter.getPriceByLocale(12.5f, "xyz").toString())
    }
}
