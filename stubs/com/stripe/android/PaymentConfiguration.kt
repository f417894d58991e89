// Stand-in of Stripe Android (stripe-android): PaymentConfiguration, written from this app's callers.
package com.stripe.android

import android.content.Context

/**
 * The app's Stripe publishable key. [init] sets it (typically in Application.onCreate) and keeps it
 * in the app's preferences, so [getInstance] finds it in later runs too.
 */
class PaymentConfiguration private constructor(val publishableKey: String) {

    companion object {
        private const val PREFERENCES = "PaymentConfiguration"
        private const val KEY_PUBLISHABLE_KEY = "key_publishable_key"

        private var instance: PaymentConfiguration? = null

        /** Sets the publishable key ("pk_..."). */
        @JvmStatic
        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
            context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(KEY_PUBLISHABLE_KEY, publishableKey).apply()
        }

        /**
         * The configuration set by [init].
         *
         * @throws IllegalStateException when [init] was never called
         */
        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration {
            instance?.let { return it }
            val saved = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_PUBLISHABLE_KEY, null)
                ?: throw IllegalStateException(
                    "PaymentConfiguration was not initialized. Call PaymentConfiguration.init()."
                )
            return PaymentConfiguration(saved).also { instance = it }
        }
    }
}
