// Stand-in of Stripe Android (stripe-android): EphemeralKeyUpdateListener, written from this app's callers.
package com.stripe.android

/** Receives the outcome of EphemeralKeyProvider.createEphemeralKey. */
interface EphemeralKeyUpdateListener {
    /** The server's ephemeral key, as the raw JSON object it returned. */
    fun onKeyUpdate(stripeResponseJson: String)

    /** The key could not be had: an HTTP-like response code and a message. */
    fun onKeyUpdateFailure(responseCode: Int, message: String)
}
