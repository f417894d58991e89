// Stand-in of Stripe Android (stripe-android): SetupIntent, written from this app's callers.
package com.stripe.android.model

/** A SetupIntent: saving a payment method for later payments, without charging it. */
class SetupIntent internal constructor(
    override val id: String?,
    override val clientSecret: String?,
    override val paymentMethodId: String?,
    override val status: StripeIntent.Status?
) : StripeIntent
