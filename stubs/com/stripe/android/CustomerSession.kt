// Stand-in of Stripe Android (stripe-android): CustomerSession, written from this app's callers.
package com.stripe.android

import android.content.Context

/**
 * The signed-in customer's session with Stripe. Starting it asks the app's [EphemeralKeyProvider]
 * for an ephemeral key at once; the key (the raw JSON the app's server returned) is kept for the
 * session, and a failure is kept as the last error.
 */
class CustomerSession private constructor(
    private val keyProvider: EphemeralKeyProvider
) {
    /** The last ephemeral key received, as raw JSON, or null before the first one. */
    var ephemeralKeyJson: String? = null
        private set

    /** The last failure to get a key, or null. */
    var lastError: String? = null
        private set

    private fun fetchKey() {
        keyProvider.createEphemeralKey(API_VERSION, object : EphemeralKeyUpdateListener {
            override fun onKeyUpdate(stripeResponseJson: String) {
                ephemeralKeyJson = stripeResponseJson
                lastError = null
            }

            override fun onKeyUpdateFailure(responseCode: Int, message: String) {
                lastError = "$responseCode: $message"
            }
        })
    }

    companion object {
        /** The Stripe API version ephemeral keys are asked for. */
        const val API_VERSION = "2020-03-02"

        private var instance: CustomerSession? = null

        /** Starts the session (replacing any earlier one) and fetches its first ephemeral key. */
        @JvmStatic
        fun initCustomerSession(context: Context, ephemeralKeyProvider: EphemeralKeyProvider) {
            instance = CustomerSession(ephemeralKeyProvider).also { it.fetchKey() }
        }

        /**
         * The session started by [initCustomerSession].
         *
         * @throws IllegalStateException when none was started
         */
        @JvmStatic
        fun getInstance(): CustomerSession =
            instance ?: throw IllegalStateException("Attempted to get instance of CustomerSession without initialization.")
    }
}
