/*
 * Presenter for the ride-choosing screen. It keeps the ride being built in
 * ucCreateServiceUseCase.newService, answers the view's questions from that ride's area config
 * flags, and starts three server flows: ride now, a service availability check before payment, and
 * an active service check. The use cases report back through the callback interfaces this class
 * implements. If the session has expired, a login runs and one of three flags picks the request to
 * repeat. The active service path runs checkServiceActive, then thereIsAServiceActive, then a
 * status request, then a walking-directions request, and ends on the confirmed ride screen.
 */
package com.sysania.shotl.Presentation.Presenter

import android.content.Context

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.gmaps.responses.getDirections.ResponseGetDirections
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.ServiceAvailability.ResponseServiceAvailability
import com.sysania.domain.api.shotl.responses.ServiceStatus.ResponseServiceStatus
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.entities.Price
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlRoute
import com.sysania.domain.mappers.ServiceMapper
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IChooseRide
import com.sysania.usecases.rides.CallbackCurrentService
import com.sysania.usecases.rides.CallbackRideNow
import com.sysania.usecases.rides.CreateServiceUseCase
import com.sysania.usecases.rides.CurrentServiceUseCase
import com.sysania.usecases.rides.ICreateServiceUseCase
import com.sysania.usecases.rides.ICurrentServiceUseCase
import com.sysania.usecases.rides.IRideNowUseCase
import com.sysania.usecases.rides.RideNowUseCase
import com.sysania.usecases.user_profile.CallbackProfile
import com.sysania.usecases.user_profile.IProfileUseCase
import com.sysania.usecases.user_profile.ProfileUseCase
import com.sysania.usecases.user_profile.UCLogin
import com.sysania.utils.Log

/**
 * The use cases built in init get this instance as their callback, so their results come back
 * through the overrides below, not through return values.
 */
class ChooseRidePresenter : IChooseRide.Presenter,
        CallbackCurrentService.CheckServiceActive,
        ShotlCallbacks.Login,
        ShotlCallbacks.CheckServiceAvailability,
        ShotlCallbacks.ServiceStatus,
        ShotlCallbacks.GMaps.GetDirectionsWalking, CallbackRideNow.New, CallbackProfile {

    private val TAG = ChooseRidePresenter::class.java.simpleName

    /**
     * Both are null until attachView and again after detachView, so every UI call uses a safe
     * call; a callback that arrives after detach simply has no effect.
     */
    private var base: IBase? = null
    private var view: IChooseRide.View? = null

    private val ucRideNow: IRideNowUseCase
    private val ucCreateServiceUseCase: ICreateServiceUseCase
    private val ucCurrentService: ICurrentServiceUseCase
    private val ucProfile: IProfileUseCase

    /**
     * Set by rideNow and read once by rideNowRequested, which clears it.
     */
    private var cardId: String? = null

    // Which request to retry once the session has been renewed
    private var tryToRideNowForInvalidSession: Boolean = false
    /**
     * rideNow, checkServiceAvailabilityToInitPaymentFlow and thereIsAServiceActive each set
     * exactly one of these to true and the other two to false. The if-else chain in onLoginSuccess
     * therefore repeats at most one request.
     */
    private var tryToCheckServiceAvailabilityForInvalidSession: Boolean = false
    private var tryToGetServiceStatusForInvalidSession: Boolean = false

    /**
     * CreateServiceUseCase gets no callback; it only holds the ride under construction.
     */
    init {
        this.ucRideNow = RideNowUseCase(this)
        this.ucCreateServiceUseCase = CreateServiceUseCase()
        this.ucCurrentService = CurrentServiceUseCase(this)
        this.ucProfile = ProfileUseCase(this)
    }

    override fun attachView(base: IBase, view: IChooseRide.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    override fun saveNewServiceFromIntent(newServiceFromIntent: Service) {
        ucCreateServiceUseCase.newService = newServiceFromIntent
    }

    /**
     * The == true comparison turns a missing area, config or flag into false. isRideNowEnabled and
     * the payment checks below work the same way.
     */
    override fun isScheduleEnabled(): Boolean {
        val area = ucCreateServiceUseCase.newService.area
        return (area?.config?.scheduleRideEnabled) == true
    }

    override fun isRideNowEnabled(): Boolean {
        val area = ucCreateServiceUseCase.newService.area
        return (area?.config?.rideNowEnabled) == true
    }

    /**
     * Passes newService to the use case on every call, so wheelchair, passenger or pay-later
     * changes made before this point are included.
     */
    override fun rideNow(cardId: String?) {
        view?.showProgressBar()

        this.cardId = cardId
        tryToRideNowForInvalidSession = true
        tryToCheckServiceAvailabilityForInvalidSession = false
        tryToGetServiceStatusForInvalidSession = false

        ucRideNow.setServiceToRequest(ucCreateServiceUseCase.newService)
        ucRideNow.rideNow()
    }

    /**
     * Copies cardId to a local before clearing it, so the navigation gets the card chosen in
     * rideNow and a later request cannot reuse it.
     */
    override fun rideNowRequested() {
        val requestedCardId = cardId
        this.cardId = null
        base?.goToRequestedRide(ucRideNow.getServiceRequested(), requestedCardId)
    }

    override fun showShotlNotPossibleServiceUnavailable(msg: String?) {
        view?.showShotlNotPossibleServiceUnavailable(msg)
    }

    override fun showServiceAlreadyInProgress() {
        view?.showServiceAlreadyInProgress()
    }

    override fun showShotlNotPossibleOutOfSchedule(msg: String?) {
        view?.showShotlNotPossibleOutOfSchedule(msg)
    }

    override fun showShotlNotPossible(msg: String?) {
        view?.showShotlNotPossible(msg)
    }

    /**
     * With the feature enabled for the area, the switch is shown and turned on if the ride or the
     * profile asks for a wheelchair. Otherwise it is hidden, and a profile wheelchair gets an info
     * popup. Example: area disabled and profile wheelchair true gives hideWheelchair and then
     * showPopupInfoNoWheelchair, with no deactivate call.
     */
    override fun printWheelchairByArea() {
        val wheelchairEnabledByArea = (ucCreateServiceUseCase.newService.area?.config?.wheelchairEnabled) == true
        if (wheelchairEnabledByArea) {
            view?.showWheelchair()
            if (ucCreateServiceUseCase.newService.wheelchair) {
                view?.activateWheelchair()
            } else if (ucProfile.getProfile()?.wheelchair == true) {
                view?.activateWheelchair()
            } else {
                view?.deactivateWheelchair()
            }
        } else {
            view?.hideWheelchair()
            if (ucProfile.getProfile()?.wheelchair == true) {
                view?.showPopupInfoNoWheelchair()
            } else {
                view?.deactivateWheelchair()
            }
        }
    }

    /**
     * Changes the service returned by the getter, then assigns it back through the newService
     * setter. updatePassengersService does the same.
     */
    override fun updateWheelchairService(wheelchairActivated: Boolean) {
        val service = ucCreateServiceUseCase.newService
        service.wheelchair = wheelchairActivated
        ucCreateServiceUseCase.newService = service
    }

    override fun updatePassengersService(newPassengers: Int) {
        val service = ucCreateServiceUseCase.newService
        service.passengers = newPassengers
        ucCreateServiceUseCase.newService = service
    }

    /**
     * The progress bar shown here is hidden by each availability callback. For NG0002 it is hidden
     * before the re-login, and the repeated check does not show it again.
     */
    override fun checkServiceAvailabilityToInitPaymentFlow(context: Context) {
        view?.showProgressBar()

        tryToRideNowForInvalidSession = false
        tryToCheckServiceAvailabilityForInvalidSession = true
        tryToGetServiceStatusForInvalidSession = false

        ucRideNow.checkServiceAvailability(this)
    }

    override fun isPaymentsEnabled(): Boolean {
        return ucCreateServiceUseCase.newService.area?.config?.payments?.paymentsEnabled == true
    }

    override fun getPrice(): Price? {
        return ucCreateServiceUseCase.newService.area?.config?.payments?.price
    }

    override fun scheduleRide() {
        base?.goToAddPrebooking(1,
                ucCreateServiceUseCase.newService, null)
    }

    override fun payLaterAllowed(): Boolean = ucCreateServiceUseCase.newService.area?.config?.payments?.payLaterOnBusAllowed == true

    /**
     * When the area does not allow paying later, the request is ignored and payLaterActivated
     * keeps its previous value.
     */
    override fun updatePayLaterService(payLaterActivated: Boolean) {
        val service = ucCreateServiceUseCase.newService
        val payLaterAllowedByArea = service.area?.config?.payments?.payLaterOnBusAllowed == true
        if (payLaterAllowedByArea) {
            service.payLaterActivated = payLaterActivated
            ucCreateServiceUseCase.newService = service
        }
    }

    /**
     * Only an available result moves on to card selection. Otherwise the server's reason is shown
     * as an out-of-schedule message.
     */
    override fun onServiceAvailabilitySuccess(responseServiceAvailability: ResponseServiceAvailability) {
        view?.hideProgressBar()

        if (responseServiceAvailability.available) {
            base?.goToMyCards("CHOOSE_RIDE_ACTIVITY")
        } else {
            view?.showShotlNotPossibleOutOfSchedule(responseServiceAvailability.reason)
        }
    }

    override fun onServiceAvailabilityError(responseError: ShotlNewAPIError) {
        view?.hideProgressBar()

        val errorCode = responseError.code
        val errorMsg = responseError.message

        // NG0002 logs in again and repeats the check. Only GE0000 shows the server's message; every
        // other code shows a toast with a null message.
        when (errorCode) {
            "NG0001" -> base?.showToast(null)
            "NG0002" -> invalidSession()
            "GE0000" -> base?.showToast(errorMsg)
            else -> base?.showToast(null)
        }
    }

    override fun onServiceAvailabilityFail() {
        view?.hideProgressBar()
        base?.goToError()
    }

    /**
     * UCLogin reports to onLoginSuccess, onLoginError or onLoginUserEmpty on this instance.
     */
    override fun invalidSession() {
        UCLogin.login(this)
    }

    /**
     * On success the user is stored before the flagged request is repeated, so that request runs
     * with the renewed session. The flags are not reset afterwards, so a later session error
     * repeats the same request.
     */
    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if (responseLogin.isSuccess) {
            val user = UserMapper.transform(responseLogin)
            UCLogin.storeUser(user)

            if (tryToRideNowForInvalidSession) {
                ucRideNow.rideNow()
            } else if (tryToCheckServiceAvailabilityForInvalidSession) {
                ucRideNow.checkServiceAvailability(this)
            } else if (tryToGetServiceStatusForInvalidSession) {
                ucCurrentService.getServiceStatus(this)
            }

        } else {
            view?.hideProgressBar()

            val errorCode = responseLogin.error?.code
            val errorMsg = responseLogin.error?.message

            // NG0019 uses a toast and NG0033 forces an app update. Every other code, including
            // unknown ones, shows the error message as a snackbar.
            when (errorCode) {
                "NG0001" -> base?.showSnackbar(errorMsg)
                "NG0003" -> base?.showSnackbar(errorMsg)
                "NG0004" -> base?.showSnackbar(errorMsg)
                "NG0005" -> base?.showSnackbar(errorMsg)
                "NG0019" -> base?.showToast(errorMsg)
                "NG0033" -> base?.showNewVersionMandatory()
                "GE0000" -> base?.showSnackbar(errorMsg)
                else -> base?.showSnackbar(errorMsg)
            }
        }
    }

    /**
     * A login error and an empty stored user both leave this screen for the loading screen.
     */
    override fun onLoginError() {
        base?.goToLoading()
    }

    override fun onLoginUserEmpty() {
        base?.goToLoading()
    }

    override fun getService(): Service {
        return ucCreateServiceUseCase.newService
    }

    override fun showProgressBar() {
        view?.showProgressBar()
    }

    override fun hideProgressBar() {
        view?.hideProgressBar()
    }

    override fun showError(msg: String?) {
        base?.showSnackbar(msg)
    }

    override fun goToError() {
        base?.goToError()
    }

    /**
     * The use case answers with thereIsAServiceActive or noServiceActive; only the second hides
     * the progress bar straight away.
     */
    override fun checkServiceActive() {
        view?.showProgressBar()
        ucCurrentService.checkIfThereIsAServiceActive()
    }

    /**
     * Marks the status request as the one to repeat if the session turns out to be invalid.
     */
    override fun thereIsAServiceActive() {
        tryToRideNowForInvalidSession = false
        tryToCheckServiceAvailabilityForInvalidSession = false
        tryToGetServiceStatusForInvalidSession = true
        ucCurrentService.getServiceStatus(this)
    }

    override fun noServiceActive() {
        view?.hideProgressBar()
    }

    /**
     * The response is merged into the stored current service, and the result replaces it. Walking
     * directions are then requested as "lat,lng" strings. For example, a start at 41.5, 2.1 is
     * sent as "41.5,2.1". If the start or pickup location is missing, only the spinner is hidden
     * and no navigation happens. A failed status with NG0002 triggers a re-login; any other code
     * only hides the spinner.
     */
    override fun onServiceStatusSuccess(responseServiceStatus: ResponseServiceStatus) {
        if (responseServiceStatus.isSuccess) {
            val currentService = ServiceMapper.transform(responseServiceStatus,
                    ucCurrentService.currentService)
            ucCurrentService.currentService = currentService

            val startLocation = currentService.start?.locationLatLng
            val pickupLocation = currentService.pickup?.locationLatLng
            if (startLocation != null && pickupLocation != null) {
                ucCurrentService.getDirectionsWalking(
                        currentService.start!!.locationLatLng.latitude.toString() + "," +
                                currentService.start!!.locationLatLng.longitude.toString(),
                        currentService.pickup!!.locationLatLng.latitude.toString() + "," +
                                currentService.pickup!!.locationLatLng.longitude.toString(),
                        CurrentServiceUseCase.Step.GET_DIRECTIONS_START_PICKUP.value,
                        this)
            } else {
                view?.hideProgressBar()
            }
        } else {
            view?.hideProgressBar()

            val errorCode = responseServiceStatus.error?.code
            if (errorCode == "NG0002") {
                invalidSession()
            }
        }
    }

    /**
     * The snackbar gets a null message, so no server text is shown.
     */
    override fun onServiceStatusError() {
        view?.hideProgressBar()
        base?.showSnackbar(null)
    }

    /**
     * Stores one route with index 0, built from the overview polyline of the first returned route.
     * If routes is null or empty, the exception is caught and logged. Navigation to the confirmed
     * ride happens in every case, with or without the walking route.
     */
    override fun onGetDirectionsWalkingStartToPickupSuccess(responseGetDirectionsWalking: ResponseGetDirections) {
        try {
            if (responseGetDirectionsWalking.isSuccess) {
                val shotlRoutes = ArrayList<ShotlRoute>()
                shotlRoutes.add(ShotlRoute(
                        0,
                        responseGetDirectionsWalking.routes!![0].overview_polyline?.points))
                ucCurrentService.addShotlRoutes(shotlRoutes)
            } else {
                Log.e(TAG, "START_PICKUP not success")
            }
        } catch (exception: Exception) {
            Log.e(TAG, "START_PICKUP exception")
            Log.getStackTraceString(exception)
        }

        view?.hideProgressBar()
        base?.goToConfirmedRide(ucCurrentService.currentService)
    }

    /**
     * Nothing from this response is stored; the screen moves on with the current service as it is.
     */
    override fun onGetDirectionsWalkingDropoffToEndSuccess(responseGetDirectionsWalking: ResponseGetDirections) {
        view?.hideProgressBar()
        base?.goToConfirmedRide(ucCurrentService.currentService)
    }

    /**
     * A directions error still opens the confirmed ride, since the ride itself is already known.
     */
    override fun onGetDirectionsWalkingError() {
        view?.hideProgressBar()
        base?.goToConfirmedRide(ucCurrentService.currentService)
    }
}
