/*
 * Formats an amount as localized currency text, falling back to the raw amount plus the
 * upper-cased code.
 */
package com.sysania.utils

import com.sysania.domain.entities.Info

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object PriceFormatter {

    fun getPriceByLocale(amount: Float? = 0f, currency: String? = ""): StringBuilder {
        return try {
            // Currency.getInstance throws for null or non-ISO 4217 codes, which sends control to
            // the fallback.
            val localeCurrency = Currency.getInstance(currency)
            val format = NumberFormat.getCurrencyInstance(Info.Internationalization().locale())
            format.currency = localeCurrency
            StringBuilder().append(format.format(amount))
        } catch (e: Exception) {
            // Example: amount 12.5 with code "xyz" gives "12.5 XYZ".
            StringBuilder().append(amount).append(" ").append(currency?.uppercase(Locale.getDefault()))
        }
    }
}
