/*
 * Tracks the user's ongoing ride. checkIfThereIsAServiceActive asks the service repository using
 * the stored session, and the repository answers through onCheckServiceSuccess. That callback
 * seeds currentService with only the returned id and notifies the presenter. Status, route and
 * payment calls then read or write that same currentService, so they need a successful
 * active-service check first, or the lateinit property throws.
 */
package com.sysania.usecases.rides

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.CheckService.ResponseCheckService
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlRoute

class CurrentServiceUseCase(private val presenter: CallbackCurrentService): ICurrentServiceUseCase,
ShotlCallbacks.CheckService {

    private val TAG = CurrentServiceUseCase::class.java.simpleName

    private val userRepository = DependencyProviderData.provideUserRepository()
    private val serviceRepository = DependencyProviderData.provideServiceRepository()

    /**
     * Assigned only when a check returns a non-empty service id. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var currentService: Service

    enum class Step(val value: Int) {
        GET_DIRECTIONS_START_PICKUP(1),
        GET_DIRECTIONS_PICKUP_DROPOFF(2),
        GET_DIRECTIONS_DROPOFF_END(3)
    }

    override fun checkIfThereIsAServiceActive() {
        serviceRepository.checkService(userRepository.getUserSession(), this)
    }

    override fun onCheckServiceSuccess(responseCheckService: ResponseCheckService) {

        // A failed response reaches the presenter only for the invalid-session code. Any other
        // code, or a null error, produces no callback.
        if (responseCheckService.isSuccess) {
            val idService = responseCheckService.data?.service
            // A missing or empty id means no active service. The presenter must implement
            // CheckServiceActive, or the cast throws ClassCastException.
            if (idService == null || idService.isEmpty()) {
                (presenter as CallbackCurrentService.CheckServiceActive).noServiceActive()
            } else {
                currentService = Service()
                currentService.id = idService
                (presenter as CallbackCurrentService.CheckServiceActive).thereIsAServiceActive()
            }
        } else {
            // "NG0002": invalid session error code
            if (responseCheckService.error?.code == "NG0002") {
                presenter.invalidSession()
            }
        }
    }

    override fun getServiceStatus(callback: ShotlCallbacks.ServiceStatus) {
        serviceRepository.getServiceStatus(userRepository.getUserSession(), currentService.id, callback)
    }

    override fun getDirectionsWalking(
        origin: String,
        destination: String,
        step: Int,
        callback: ShotlCallbacks.GMaps.GetDirectionsWalking) {
        serviceRepository.getDirectionsWalking(origin, destination, step, callback)
    }

    override fun addShotlRoutes(shotlRoutes: ArrayList<ShotlRoute>) {
        currentService.shotlRoutes = shotlRoutes
    }

    override fun changePaymentStatus(status: Service.PAYMENTS) {
        currentService.paymentStatus = status
    }

    /**
     * Request errors are swallowed, so the presenter receives no callback in that case.
     */
    override fun onCheckServiceError() {}

}
