// Stand-in of Stripe Android (stripe-android): ApiResultCallback, written from this app's callers.
package com.stripe.android

/** Receives the outcome of an asynchronous Stripe call, on the main thread. */
interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)

    fun onError(e: Exception)
}
