// Stand-in of Stripe Android (stripe-android): the Card model, written from this app's callers.
package com.stripe.android.model

/**
 * A payment card as entered in the card widget. [brand] is found from the number's leading digits
 * ("Visa", "MasterCard", "American Express", "Discover", "JCB", "Diners Club", "UnionPay" or
 * "Unknown"), and [last4] are its last four digits; the expiry year has four digits.
 */
class Card(
    val number: String?,
    val expMonth: Int?,
    val expYear: Int?,
    val cvc: String?
) {
    val brand: String = CardBrand.of(number).displayName

    val last4: String? = number?.takeIf { it.length >= 4 }?.takeLast(4)

    override fun toString(): String = "Card($brand ****$last4, $expMonth/$expYear)"
}

/**
 * Card networks, told apart by the leading digits of the number, with the number lengths and the
 * CVC length each one has.
 */
internal enum class CardBrand(
    val displayName: String,
    val lengths: Set<Int>,
    val cvcLength: Int,
    private val prefixes: List<IntRange>
) {
    AMERICAN_EXPRESS("American Express", setOf(15), 4, listOf(34..34, 37..37)),
    DINERS_CLUB("Diners Club", setOf(14), 3, listOf(300..305, 36..36, 38..39)),
    DISCOVER("Discover", setOf(16), 3, listOf(6011..6011, 644..649, 65..65)),
    JCB("JCB", setOf(16), 3, listOf(35..35)),
    MASTERCARD("MasterCard", setOf(16), 3, listOf(51..55, 2221..2720)),
    UNIONPAY("UnionPay", setOf(16, 17, 18, 19), 3, listOf(62..62)),
    VISA("Visa", setOf(13, 16, 19), 3, listOf(4..4)),
    UNKNOWN("Unknown", setOf(16), 3, emptyList());

    private fun matches(digits: String): Boolean = prefixes.any { range ->
        val width = range.first.toString().length
        digits.length >= width && digits.substring(0, width).toInt() in range
    }

    companion object {
        fun of(number: String?): CardBrand {
            val digits = number?.filter { it.isDigit() } ?: return UNKNOWN
            return values().firstOrNull { it != UNKNOWN && it.matches(digits) } ?: UNKNOWN
        }
    }
}
