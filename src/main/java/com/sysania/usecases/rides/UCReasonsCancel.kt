/*
 * Sends the cancellation reason for a ride through the service repository and turns the
 * asynchronous reply into navigation or a snackbar on the injected callback. sendReason records
 * needsOK before the request, and both reply handlers read it. A request made with needsOK false
 * therefore produces no callback at all. A failed call is treated like an accepted reason and
 * still leads to the confirmation screen.
 */
package com.sysania.usecases.rides

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.ReasonCancel.ResponseReasonCancel

class UCReasonsCancel : ShotlCallbacks.ReasonCancelService {
    private val TAG = UCReasonsCancel::class.java.simpleName
    private val userRepository = DependencyProviderData.provideUserRepository()
    private val serviceRepository = DependencyProviderData.provideServiceRepository()
    private val callback: IReasonsCancelCallback
    /**
     * Read by both reply handlers; it stays true until sendReason overwrites it.
     */
    private var needsOK = true

    constructor(callback: IReasonsCancelCallback) {
        this.callback = callback
    }

    fun sendReason(needsOK: Boolean, reason: String, otherReason: String?, serviceId: String) {
        this.needsOK = needsOK
        serviceRepository.setReasonOfServiceCancelled(userRepository.userSession, serviceId, reason, otherReason, this)
    }

    override fun onReasonCancelServiceSuccess(responseReasonCancel: ResponseReasonCancel) {
        if (needsOK) {
            if (responseReasonCancel.isSuccess)
                callback.goToConfirmedCanceledReason()
            else {
                // Every error code, listed or not, and a missing code all end in the same snackbar
                // with the server's message, which may be null.
                val code = responseReasonCancel.error?.code
                val errorMessage = responseReasonCancel.error?.message
                if (code != null) {
                    when (code) {
                        "GE0000" -> callback.showSnackbar(errorMessage)
                        "NG0001" -> callback.showSnackbar(errorMessage)
                        "NG0005" -> callback.showSnackbar(errorMessage)
                        else -> callback.showSnackbar(errorMessage)
                    }
                }
                else {
                    callback.showSnackbar(errorMessage)
                }
            }
        }
    }

    override fun onReasonCancelServiceError() {
        if (needsOK)
            callback.goToConfirmedCanceledReason()
    }
}
