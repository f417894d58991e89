// Stand-in of Stripe Android (stripe-android): Stripe, written from this app's callers.
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.SetupIntent
import com.stripe.android.model.StripeIntent
import java.security.SecureRandom

/**
 * The Stripe client. Here no request leaves the device and no money moves: confirming a
 * SetupIntent (whose client secret the app's own server made) attaches the entered card to it as a
 * new payment method ("pm_..."), and the outcome comes back the way Stripe's own screens return
 * it: as the activity's onActivityResult with [SETUP_REQUEST_CODE] and RESULT_OK, to be handed to
 * [onSetupResult].
 *
 * @throws IllegalArgumentException for a blank or secret ("sk_") key
 */
class Stripe(context: Context, private val publishableKey: String) {

    init {
        require(publishableKey.isNotBlank()) { "Invalid Publishable Key: You must use a valid Stripe API key." }
        require(!publishableKey.startsWith("sk_")) { "Invalid Publishable Key: You are using a secret key instead of a publishable one." }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Confirms the SetupIntent of the params' client secret with their card. The activity receives
     * the result on the main looper, after this call has returned.
     */
    fun confirmSetupIntent(activity: Activity, confirmSetupIntentParams: ConfirmSetupIntentParams) {
        val clientSecret = confirmSetupIntentParams.clientSecret
        val data = Intent()
            .putExtra(EXTRA_CLIENT_SECRET, clientSecret)
            .putExtra(EXTRA_SETUP_INTENT_ID, clientSecret.substringBefore("_secret_"))
            .putExtra(EXTRA_PAYMENT_METHOD_ID, newPaymentMethodId())
            .putExtra(EXTRA_STATUS, StripeIntent.Status.Succeeded.code)
        mainHandler.post {
            if (!activity.isFinishing && !activity.isDestroyed) {
                deliverActivityResult(activity, SETUP_REQUEST_CODE, Activity.RESULT_OK, data)
            }
        }
    }

    /**
     * Reads the result of [confirmSetupIntent] from the activity result. Returns false, calling
     * nothing, when the request code or data are not such a result; otherwise the callback gets
     * the confirmed SetupIntent on the main looper.
     */
    fun onSetupResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<SetupIntentResult>): Boolean {
        if (requestCode != SETUP_REQUEST_CODE || data == null) return false
        val clientSecret = data.getStringExtra(EXTRA_CLIENT_SECRET) ?: return false
        val status = StripeIntent.Status.fromCode(data.getStringExtra(EXTRA_STATUS))
        val intent = SetupIntent(
            id = data.getStringExtra(EXTRA_SETUP_INTENT_ID),
            clientSecret = clientSecret,
            paymentMethodId = data.getStringExtra(EXTRA_PAYMENT_METHOD_ID),
            status = status
        )
        mainHandler.post {
            if (status == null) {
                callback.onError(IllegalStateException("The SetupIntent result has no status."))
            } else {
                callback.onSuccess(SetupIntentResult(intent))
            }
        }
        return true
    }

    private fun newPaymentMethodId(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
        return "pm_" + (1..24).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }

    /** Calls the activity's own onActivityResult, as the result of an activity it started would. */
    private fun deliverActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent) {
        var type: Class<*>? = activity.javaClass
        while (type != null) {
            val method = try {
                type.getDeclaredMethod("onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java)
            } catch (e: NoSuchMethodException) {
                null
            }
            if (method != null) {
                method.isAccessible = true
                method.invoke(activity, requestCode, resultCode, data)
                return
            }
            type = type.superclass
        }
    }

    companion object {
        /** The request code of the activity result that carries a SetupIntent confirmation. */
        const val SETUP_REQUEST_CODE = 50001

        private const val EXTRA_CLIENT_SECRET = "stripe_setup_intent_client_secret"
        private const val EXTRA_SETUP_INTENT_ID = "stripe_setup_intent_id"
        private const val EXTRA_PAYMENT_METHOD_ID = "stripe_payment_method_id"
        private const val EXTRA_STATUS = "stripe_setup_intent_status"
    }
}
