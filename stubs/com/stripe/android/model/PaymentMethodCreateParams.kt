// Stand-in of Stripe Android (stripe-android): PaymentMethodCreateParams, written from this app's callers.
package com.stripe.android.model

/**
 * What is needed to create a card payment method: the card's details, to be handed to the app's
 * own server in the card set-up. No request leaves the device from here.
 */
class PaymentMethodCreateParams private constructor(
    val type: String,
    private val card: Card
) {

    /** The card part of the parameters; made by the card widget only for a complete, valid card. */
    class Card internal constructor(
        internal val number: String,
        internal val expiryMonth: Int,
        internal val expiryYear: Int,
        internal val cvc: String
    ) {
        /** The card as the API's form fields. */
        fun toParamMap(): Map<String, Any> = mapOf(
            "number" to number,
            "exp_month" to expiryMonth,
            "exp_year" to expiryYear,
            "cvc" to cvc
        )
    }

    /** The parameters as the API's form fields: {"type": "card", "card": {number, exp_month, exp_year, cvc}}. */
    fun toParamMap(): Map<String, Any> = mapOf("type" to type, type to card.toParamMap())

    companion object {
        /** Parameters for a card payment method. */
        @JvmStatic
        fun create(card: Card): PaymentMethodCreateParams = PaymentMethodCreateParams("card", card)
    }
}
