// Stand-in of Stripe Android (stripe-android): EphemeralKeyProvider, written from this app's callers.
package com.stripe.android

/**
 * Fetches an ephemeral key for the customer from the app's own server, and hands the key JSON (or
 * the failure) to the listener.
 */
interface EphemeralKeyProvider {
    /**
     * @param apiVersion the Stripe API version the key is wanted for
     * @param keyUpdateListener told the raw key JSON, or the failure
     */
    fun createEphemeralKey(apiVersion: String, keyUpdateListener: EphemeralKeyUpdateListener)
}
