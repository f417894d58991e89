// Stand-in of Stripe Android (stripe-android): StripeIntent, written from this app's callers.
package com.stripe.android.model

/** A PaymentIntent or SetupIntent: its id, client secret, payment method and status. */
interface StripeIntent {
    val id: String?
    val clientSecret: String?
    val paymentMethodId: String?
    val status: Status?

    /** Where an intent stands; a confirmed SetupIntent has succeeded. */
    enum class Status(val code: String) {
        Succeeded("succeeded");

        companion object {
            fun fromCode(code: String?): Status? = values().firstOrNull { it.code == code }
        }
    }
}
