// Stand-in of Stripe Android (stripe-android): CardMultilineWidget, written from this app's callers.
package com.stripe.android.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.stripe.android.model.Card
import com.stripe.android.model.CardBrand
import com.stripe.android.model.PaymentMethodCreateParams
import java.util.Calendar

/**
 * A card entry form: three text fields, one under the other, in this order: card number,
 * expiry date (MM/YY), CVC. [card] and [paymentMethodCard] give the entered card only when it is
 * complete and valid (number of the brand's length passing the Luhn check, a month that has not
 * passed, a CVC of the brand's length), and null otherwise.
 */
class CardMultilineWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val numberField = EditText(context).apply {
        hint = "Card number"
        inputType = InputType.TYPE_CLASS_NUMBER
    }
    private val expiryField = EditText(context).apply {
        hint = "MM/YY"
        inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
    }
    private val cvcField = EditText(context).apply {
        hint = "CVC"
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    }

    init {
        orientation = VERTICAL
        addView(numberField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(expiryField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(cvcField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The entered card, or null while it is incomplete or invalid. */
    val card: Card?
        get() {
            val entered = readCard() ?: return null
            return Card(entered.number, entered.month, entered.year, entered.cvc)
        }

    /** The entered card as payment method parameters, or null while it is incomplete or invalid. */
    val paymentMethodCard: PaymentMethodCreateParams.Card?
        get() {
            val entered = readCard() ?: return null
            return PaymentMethodCreateParams.Card(entered.number, entered.month, entered.year, entered.cvc)
        }

    private class Entered(val number: String, val month: Int, val year: Int, val cvc: String)

    private fun readCard(): Entered? {
        val number = numberField.text.toString().replace(" ", "").replace("-", "")
        if (number.isEmpty() || !number.all { it.isDigit() }) return null
        val brand = CardBrand.of(number)
        if (number.length !in brand.lengths || !passesLuhn(number)) return null

        val expiry = parseExpiry(expiryField.text.toString().trim()) ?: return null

        val cvc = cvcField.text.toString().trim()
        if (cvc.length != brand.cvcLength || !cvc.all { it.isDigit() }) return null

        return Entered(number, expiry.first, expiry.second, cvc)
    }

    /** "MM/YY", "MMYY" or "MM/YYYY" to (month, four-digit year), when the month has not passed. */
    private fun parseExpiry(text: String): Pair<Int, Int>? {
        val digits = text.replace("/", "").replace(" ", "")
        if (!digits.all { it.isDigit() } || (digits.length != 4 && digits.length != 6)) return null
        val month = digits.substring(0, 2).toInt()
        val yearPart = digits.substring(2).toInt()
        val year = if (digits.length == 4) 2000 + yearPart else yearPart
        if (month !in 1..12) return null
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR)
        val thisMonth = now.get(Calendar.MONTH) + 1
        if (year < thisYear || (year == thisYear && month < thisMonth)) return null
        return Pair(month, year)
    }

    /** The Luhn check digit test: every second digit from the right doubled, the sum a multiple of 10. */
    private fun passesLuhn(number: String): Boolean {
        var sum = 0
        number.reversed().forEachIndexed { index, c ->
            var d = c - '0'
            if (index % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }
}
