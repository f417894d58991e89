/*
 * Supplies Stripe ephemeral keys by fetching them through the user repository and passing the
 * outcome to the listener Stripe gave. createEphemeralKey stores that listener and starts the
 * request with this object as its callback. The success, error and fail callbacks then report to
 * the most recently stored listener. Only the fail path also calls goToError on
 * CallbackChooseCard.
 */
package com.sysania.usecases.payments

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.PaymentsGetEphemeralKey.ResponsePaymentsGetEphemeralKey
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.utils.Log
import com.stripe.android.EphemeralKeyProvider
import com.stripe.android.EphemeralKeyUpdateListener

class MyEphemeralKeyProvider(private val  callbackChooseCard: CallbackChooseCard) : EphemeralKeyProvider,
        ShotlCallbacks.Payments.EphemeralKey {

    private val TAG = MyEphemeralKeyProvider::class.java.simpleName
    private val iUserRepository = DependencyProviderData.provideUserRepository()

    private var keyUpdateListener : EphemeralKeyUpdateListener? = null

    override fun createEphemeralKey(
        apiVersion: String,
        keyUpdateListener: EphemeralKeyUpdateListener
    ) {

        // Stored before the request starts because the reply comes through the callbacks below; a
        // second call replaces it, so an earlier request's reply reaches the newer listener.
        this.keyUpdateListener = keyUpdateListener
        iUserRepository.getEphemeralKey(this)

    }

    override fun onGetEphemeralKeySuccess(responsePaymentsGetEphemeralKey: ResponsePaymentsGetEphemeralKey) {
        val key = responsePaymentsGetEphemeralKey.key
        // A response with a null key reaches no listener call.
        key?.let {
            keyUpdateListener?.onKeyUpdate(it.toString())
        }
        Log.d(TAG, "Ephemeral Key OK! :)")
    }

    override fun onGetEphemeralKeyError(responseError: ShotlNewAPIError) {
        // Both failure paths report 0 as the error code.
        keyUpdateListener?.onKeyUpdateFailure(0, "Ephemeral Key Error! :(")
        Log.d(TAG, "Ephemeral Key Error! :(")
    }

    override fun onGetEphemeralKeyFail() {
        keyUpdateListener?.onKeyUpdateFailure(0, "Ephemeral Key Failure! :(")
        callbackChooseCard.goToError()
        Log.d(TAG, "Ephemeral Key Failure! :(")
    }
}
