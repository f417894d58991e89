// Stand-in of Stripe Android (stripe-android): ConfirmSetupIntentParams, written from this app's callers.
package com.stripe.android.model

/** What confirming a SetupIntent needs: its client secret and the payment method to attach. */
class ConfirmSetupIntentParams private constructor(
    val clientSecret: String,
    val paymentMethodCreateParams: PaymentMethodCreateParams
) {
    companion object {
        /**
         * @throws IllegalArgumentException for a blank client secret
         */
        @JvmStatic
        fun create(paymentMethodCreateParams: PaymentMethodCreateParams, clientSecret: String): ConfirmSetupIntentParams {
            require(clientSecret.isNotBlank()) { "Invalid client secret." }
            return ConfirmSetupIntentParams(clientSecret, paymentMethodCreateParams)
        }
    }
}
