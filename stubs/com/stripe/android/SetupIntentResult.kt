// Stand-in of Stripe Android (stripe-android): SetupIntentResult, written from this app's callers.
package com.stripe.android

import com.stripe.android.model.SetupIntent

/** What Stripe.onSetupResult hands back: the SetupIntent as it is after its confirmation. */
class SetupIntentResult internal constructor(val intent: SetupIntent)
