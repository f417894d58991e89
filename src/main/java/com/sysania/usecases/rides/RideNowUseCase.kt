/*
 * Requests an on-demand ride for a presenter and prepares its route. It holds one Service, asks
 * the service repository to create it, then on success chains three route lookups: a walk from
 * start to pickup, a drive from pickup to dropoff, and a walk from dropoff to end. It then reports
 * the ride as requested. The class is its own callback for every repository call, so each response
 * handler either moves the chain on or ends it. The presenter is cast to CallbackRideNow.New,
 * Confirm or Cancel depending on the flow, so it must implement the sub-interface that flow uses.
 */
package com.sysania.usecases.rides

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.data.repository.IServiceRepository
import com.sysania.data.repository.IUserRepository
import com.sysania.domain.api.gmaps.responses.getDirections.ResponseGetDirections
import com.sysania.domain.api.shotl.responses.CancelService.ResponseCancelService
import com.sysania.domain.api.shotl.responses.ConfirmService.ResponseConfirmService
import com.sysania.domain.api.shotl.responses.NewService.ResponseNewService
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.ShotlRoute
import com.sysania.domain.mappers.ServiceMapper
import com.sysania.utils.Config
import com.sysania.utils.Log

class RideNowUseCase(private val presenter: CallbackRideNow)
    : IRideNowUseCase, ShotlCallbacks.NewService, ShotlCallbacks.ConfirmService,
        ShotlCallbacks.CancelService, ShotlCallbacks.GMaps.GetDirections,
        ShotlCallbacks.GMaps.GetDirectionsWalking {

    /**
     * Step numbers passed to the repository with each directions request; they label the trip leg,
     * 1 to 3 in travel order.
     */
    enum class Step(val value: Int) {
        GET_DIRECTIONS_START_PICKUP(1),
        GET_DIRECTIONS_PICKUP_DROPOFF(2),
        GET_DIRECTIONS_DROPOFF_END(3)
    }

    private val TAG = RideNowUseCase::class.java.simpleName
    private val userRepository: IUserRepository = DependencyProviderData.provideUserRepository()
    private val serviceRepository: IServiceRepository = DependencyProviderData.provideServiceRepository()

    /**
     * The single ride being built. Both setters replace it wholesale, while onNewServiceSuccess
     * and the directions handlers change it in place.
     */
    private var service: Service

    init {
        service = Service()
    }

    override fun setServiceToRequest(serviceToRequest: Service) {
        this.service = serviceToRequest
    }

    override fun setServiceRequested(serviceRequested: Service) {
        this.service = serviceRequested
    }

    override fun getServiceRequested(): Service {
        return service
    }

    /**
     * Returns the same object as getServiceRequested; no separate confirmed copy is kept.
     */
    override fun getServiceConfirmed(): Service {
        return service
    }

    override fun checkServiceAvailability(callback: ShotlCallbacks.CheckServiceAvailability) {
        serviceRepository.checkServiceAvailability(userRepository.getUserSession(), callback)
    }

    /**
     * Needs start, end and an area id, plus petitionFrom in the second branch; if any is missing,
     * no request is sent and the presenter gets a generic error with a null message.
     */
    override fun rideNow() {
        // This app variant sends the fixed area coordinates from Config; the other variant sends
        // `petitionFrom`. Both need an area id.
        if (Config.APP == "Move Shuttle") {
            // Used where the other branch passes petitionFrom.
            val location = ShotlLocation(Config.LATITUDE_AREA, Config.LONGITUDE_AREA)

            // Checking area?.id covers both area and its id, so the non-null assertions below
            // hold.
            if (service.start != null && service.end != null && service.area?.id != null) {
                serviceRepository.newService(
                        userRepository.getUserSession(), service.passengers, service.wheelchair,
                        service.start!!, service.end!!, location, service.area!!.id!!, this)
                // Returning here keeps the error reporting below from running after a request has
                // gone out.
                return
            }
            presenter.hideProgressBar()
            presenter.showError(null)
        } else {
            if (service.start != null && service.end != null && service.petitionFrom != null && service.area?.id != null) {
                serviceRepository.newService(
                        userRepository.getUserSession(), service.passengers, service.wheelchair,
                        service.start!!, service.end!!, service.petitionFrom!!, service.area!!.id!!, this)
                return
            }
            presenter.hideProgressBar()
            presenter.showError(null)
        }
    }

    override fun getDirections(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirections) {
        serviceRepository.getDirections(origin, destination, step, callback)
    }

    override fun getDirectionsWalking(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirectionsWalking) {
        serviceRepository.getDirectionsWalking(origin, destination, step, callback)
    }

    override fun confirmRideNow(paymentMethodId: String?) {
        // Sends the id of the held service, which onNewServiceSuccess replaces with the mapped
        // create response.
        serviceRepository.confirmService(userRepository.getUserSession(), service.id, paymentMethodId, this)
    }

    override fun cancelService(serviceID: String) {
        // Cancels by the id given, not by the held service.
        serviceRepository.cancelService(userRepository.getUserSession(), serviceID, this)
    }

    /**
     * On success, the response is merged into the held service and leg 1 starts. Each point is
     * written as "lat,lng", for example "41.38,2.17"; a null coordinate is appended as the text
     * "null".
     */
    override fun onNewServiceSuccess(responseNewService: ResponseNewService) {
        if (responseNewService.isSuccess) {
            service = ServiceMapper.transform(responseNewService, service)

            val origin = StringBuilder()
                    .append(service.start?.latitude).append(',')
                    .append(service.start?.longitude)
                    .toString()

            val destination = StringBuilder()
                    .append(service.pickup?.latitude).append(',')
                    .append(service.pickup?.longitude)
                    .toString()

            getDirectionsWalking(origin, destination, Step.GET_DIRECTIONS_START_PICKUP.value, this)
        } else {
            presenter.hideProgressBar()
            // Progress is already hidden, and each error code below picks one presenter reaction.
            val errorCode = responseNewService.error?.code
            val errorMessage = responseNewService.error?.message

            // Codes NG0042 and NG0043 share the out-of-schedule message, and any unlisted code
            // falls to showShotlNotPossible.
            if (errorCode != null) {
                when (errorCode) {
                    "NG0001" -> presenter.showError(null)
                    "NG0002" -> presenter.invalidSession()
                    "NG0024" -> (presenter as CallbackRideNow.New).showShotlNotPossibleServiceUnavailable(errorMessage)
                    "NG0042" -> (presenter as CallbackRideNow.New).showShotlNotPossibleOutOfSchedule(errorMessage)
                    "NG0043" -> (presenter as CallbackRideNow.New).showShotlNotPossibleOutOfSchedule(errorMessage)
                    "OP0002" -> (presenter as CallbackRideNow.New).showServiceAlreadyInProgress()
                    "GE0000" -> presenter.showError(errorMessage)
                    else -> (presenter as CallbackRideNow.New).showShotlNotPossible(errorMessage)
                }
                // Prevents the null-code fallback below from also firing after a known code was
                // handled.
                return
            }
            (presenter as CallbackRideNow.New).showShotlNotPossible(errorMessage)
        }
    }

    /**
     * Transport-level failure, as opposed to an unsuccessful response body.
     */
    override fun onNewServiceError() {
        presenter.hideProgressBar()
        presenter.goToError()
    }

    /**
     * A successful confirmation does not hide the progress bar here. On failure,
     * serviceNotConfirmed is sent before progress is hidden, and only NG0002 is treated
     * differently from other errors.
     */
    override fun onConfirmServiceSuccess(responseConfirmService: ResponseConfirmService) {
        if (responseConfirmService.isSuccess) {
            (presenter as CallbackRideNow.Confirm).serviceConfirmed()
        } else {
            (presenter as CallbackRideNow.Confirm).serviceNotConfirmed()
            presenter.hideProgressBar()
            val errorCode = responseConfirmService.error?.code
            val errorMessage = responseConfirmService.error?.message

            if (errorCode == "NG0002") {
                presenter.invalidSession()
            } else {
                (presenter as CallbackRideNow.Confirm).showShotlNotPossible(errorMessage)
            }
        }
    }

    /**
     * Same presenter sequence as an unsuccessful confirmation, but ends in the error screen.
     */
    override fun onConfirmServiceError() {
        (presenter as CallbackRideNow.Confirm).serviceNotConfirmed()
        presenter.hideProgressBar()
        presenter.goToError()
    }

    override fun onCancelServiceSuccess(responseCancelService: ResponseCancelService) {
        presenter.hideProgressBar()
        // A cancellation counts only when isSuccess is true and the status equals "OK"; otherwise
        // NG0002 ends the session and anything else shows the server message.
        if (responseCancelService.isSuccess && responseCancelService.status == "OK") {
            (presenter as CallbackRideNow.Cancel).serviceCancelled()
        } else {
            val errorMessage = responseCancelService.error?.message
            if (responseCancelService.error?.code == "NG0002") {
                presenter.invalidSession()
            } else {
                presenter.showError(errorMessage)
            }
        }
    }

    override fun onCancelServiceError() {
        presenter.hideProgressBar()
        presenter.showError(null)
    }

    /**
     * Leg 1 of the chain. An empty or missing routes or legs list throws inside the try and sends
     * the presenter to the error screen. An unsuccessful response stops the chain after hiding
     * progress and logging.
     */
    override fun onGetDirectionsWalkingStartToPickupSuccess(responseGetDirectionsWalking: ResponseGetDirections) {
        if (responseGetDirectionsWalking.isSuccess) {
            try {
                // Walking duration comes from the first leg of the first route, converted to Int,
                // or 0 when absent.
                service.walkStartToPickup = responseGetDirectionsWalking.routes!![0].legs!![0].duration?.value?.toInt()
                        ?: 0

                val shotlRoute = ShotlRoute(0,
                        responseGetDirectionsWalking.routes!![0].overview_polyline?.points)
                // A new list is created so that this run's routes are stored at index 0, 1 and 2
                // even if the service already carried routes.
                service.shotlRoutes = ArrayList()
                service.shotlRoutes.add(shotlRoute)

                val origin = StringBuilder()
                        .append(service.pickup?.latitude).append(',')
                        .append(service.pickup?.longitude)
                        .toString()

                val destination = StringBuilder()
                        .append(service.dropoff?.latitude).append(',')
                        .append(service.dropoff?.longitude)
                        .toString()

                // The middle leg uses the non-walking directions call; its result arrives in
                // onGetDirectionsPickupToDropoffSuccess.
                getDirections(origin, destination, Step.GET_DIRECTIONS_PICKUP_DROPOFF.value, this)
            } catch (e: Exception) {
                presenter.hideProgressBar()
                presenter.goToError()
            }
        } else {
            presenter.hideProgressBar()
            Log.e(TAG, "succes: error directions start -> pickup")
        }
    }

    /**
     * Appends to the list created in leg 1, so it relies on that handler having run first.
     */
    override fun onGetDirectionsPickupToDropoffSuccess(responseGetDirections: ResponseGetDirections) {
        if (responseGetDirections.isSuccess) {
            try {
                val shotlRoute = ShotlRoute(1, responseGetDirections.routes!![0].overview_polyline?.points)
                service.shotlRoutes.add(shotlRoute)

                val origin = StringBuilder()
                        .append(service.dropoff?.latitude).append(',')
                        .append(service.dropoff?.longitude)
                        .toString()

                val destination = StringBuilder()
                        .append(service.end?.latitude).append(',')
                        .append(service.end?.longitude)
                        .toString()

                getDirectionsWalking(origin, destination, Step.GET_DIRECTIONS_DROPOFF_END.value, this)
            } catch (e: Exception) {
                presenter.hideProgressBar()
                presenter.goToError()
            }
        } else {
            presenter.hideProgressBar()
            Log.e(TAG, "success: error directions pickup -> dropoff")
        }
    }

    /**
     * Progress is hidden first because this is the last step whatever the outcome. On success it
     * stores the walk time and route 2, then reports the ride as requested.
     */
    override fun onGetDirectionsWalkingDropoffToEndSuccess(responseGetDirectionsWalking: ResponseGetDirections) {
        presenter.hideProgressBar()
        if (responseGetDirectionsWalking.isSuccess) {
            try {
                service.walkDropoffToEnd = responseGetDirectionsWalking.routes!![0].legs!![0].duration?.value?.toInt()
                        ?: 0
                val shotlRoute = ShotlRoute(2,
                        responseGetDirectionsWalking.routes!![0].overview_polyline?.points)
                service.shotlRoutes.add(shotlRoute)
                (presenter as CallbackRideNow.New).rideNowRequested()
            } catch (e: Exception) {
                presenter.goToError()
            }
        } else {
            Log.e(TAG, "success: error directions dropoff -> end")
        }
    }

    /**
     * Any failed lookup in the chain ends it with the error screen, and leaves whatever routes
     * were already added on the service.
     */
    override fun onGetDirectionsError() {
        presenter.hideProgressBar()
        presenter.goToError()
    }

    override fun onGetDirectionsWalkingError() {
        presenter.hideProgressBar()
        presenter.goToError()
    }
}
