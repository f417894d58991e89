/*
 * Drives the screen for a ride that is already confirmed. It holds the current service in a use
 * case and refreshes it by polling the service status every 10 seconds while a view is attached.
 * Each status response is merged into the stored service, and its status decides what the map
 * shows and where the app navigates. The presenter also serves as the callback for location
 * updates, cancellation, re-login and payment-method changes, so replies from those use cases come
 * back into it. attachView must run before polling, because the polling loop stops once the view
 * is null.
 */
package com.sysania.shotl.Presentation.Presenter

import android.app.Activity
import android.location.Location

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.ServiceStatus.ResponseServiceStatus
import com.sysania.domain.entities.Car
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.SignalType
import com.sysania.domain.mappers.ServiceMapper
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IConfirmedRide
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.usecases.payments.IPopupChangePaymentMethodCallback
import com.sysania.usecases.payments.UCPayments
import com.sysania.usecases.rides.CallbackCurrentService
import com.sysania.usecases.rides.CallbackRideNow
import com.sysania.usecases.rides.CurrentServiceUseCase
import com.sysania.usecases.rides.ICurrentServiceUseCase
import com.sysania.usecases.rides.IRideNowUseCase
import com.sysania.usecases.rides.RideNowUseCase
import com.sysania.usecases.user_profile.UCLogin
import com.sysania.utils.Config
import com.sysania.utils.MyLocationProvider
import com.sysania.utils.injection.DependencyProviderUtils

/**
 * Receives its own results through the implemented callback interfaces, because ucCurrentService
 * and ucRideNow are built with this presenter as their callback.
 */
class ConfirmedRidePresenter
(
        activity: Activity
) :

        IConfirmedRide.Presenter,

        MyLocationProvider.LocationCallback,

        CallbackRideNow.Cancel,
        IPopupChangePaymentMethodCallback,
        CallbackCurrentService,
        ShotlCallbacks.Login,
        ShotlCallbacks.ServiceStatus
{
    // Both references are null before attachView and after detachView, and every call on them is
    // null-safe, so callbacks that arrive after detaching do nothing.
    private var base: IBase? = null
    private var view: IConfirmedRide.View? = null

    private val TAG = ConfirmedRidePresenter::class.java.simpleName

    // Makes the first ONBOARD status reconfigure the map only once; later ONBOARD responses only
    // refresh the dropoff time.
    private var firstTime = true

    private val ucPayments: UCPayments = DependencyProviderUseCases.provideUCPayments()
    private val ucCurrentService: ICurrentServiceUseCase = CurrentServiceUseCase(this)
    private val ucRideNow: IRideNowUseCase = RideNowUseCase(this)

    private var myLocationProvider: MyLocationProvider? = null

    // Holds the self-reposting polling task so stopRequestsServiceStatus can remove it from the
    // handler.
    private var runnableServiceStatus: Runnable?= null

    init {
        // Config.context must already be set when the presenter is built, or the !! throws.
        myLocationProvider = MyLocationProvider(activity, Config.context!!, this)
    }

    override fun attachView(base: IBase, view: IConfirmedRide.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        base = null
        view = null
    }

    /**
     * Stores the service received when the screen is started
     */
    override fun saveCurrentServiceFromIntent(currentService: Service) {
        ucCurrentService.currentService = currentService
    }

    /**
     * -------------------------------------------------------------------
     * Retrieve information
     * -------------------------------------------------------------------
     */

    override fun getDriverName(): String {
        // Returns an empty string when the service has no car or the car has no driver.
        val car: Car? = ucCurrentService.currentService.car
        return car?.driver ?: ""
    }

    override fun getCarNumber(): String {
        val car: Car? = ucCurrentService.currentService.car
        // Returns the car's model, or an empty string when no car or model is present.
        return car?.model ?: ""
    }

    override fun getCurrentService(): Service {
        return ucCurrentService.currentService
    }

    /**
     * -------------------------------------------------------------------
     * Location
     * -------------------------------------------------------------------
     */
    override fun connectLocationProvider() {
        myLocationProvider?.connect()
    }

    override fun disconnectLocationProvider() {
        myLocationProvider?.disconnect()
    }

    override fun stopLocationsUpdates() {
        myLocationProvider?.stopLocationsUpdates()
    }

    /**
     * Displays a new user location on the map
     */
    override fun handleNewLocation(location: Location?) {
        // The user's own position is drawn only while the status is USER_LAUNCHED, and null fixes
        // are dropped.
        if (ucCurrentService.currentService.status == Service.STATUS.USER_LAUNCHED && location != null)
            view?.showUserLocation(location)
    }

    override fun lowSignalGPS() {
        view?.showMsgNoSignalGPS(SignalType.GPS.POOR)
    }

    override fun noSignalGPS() {
        view?.showMsgNoSignalGPS(SignalType.GPS.NO_SIGNAL)
    }

    /**
     * -------------------------------------------------------------------
     * Cancellations
     * -------------------------------------------------------------------
     */

    /**
     * Cancels the current service
     */
    override fun cancelService() {
        view?.showProgressBar()
        // The progress bar stays up until ucRideNow reports back through serviceCancelled or an
        // error callback.
        ucRideNow.cancelService(ucCurrentService.currentService.id)
    }

    override fun serviceCancelled() {
        // Polling stops first so a late status response cannot act on the cancelled ride after
        // navigation.
        stopRequestsServiceStatus()

        base?.goToTranslucent(2, null, ucCurrentService.currentService.id)
    }

    /**
     * -------------------------------------------------------------------
     * Callback Login
     * -------------------------------------------------------------------
     */

    override fun invalidSession() {
        // Called when the session has expired; the re-login result comes back through
        // onLoginSuccess, onLoginError or onLoginUserEmpty.
        UCLogin.login(this)
    }

    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        // On success the mapped user is stored; on failure nothing is stored and the user only
        // sees a message.
        if (responseLogin.isSuccess) {
            val user = UserMapper.transform(responseLogin)
            UCLogin.storeUser(user)
        }
        else {
            val code: String? = responseLogin.error?.code
            val msg: String? = responseLogin.error?.message
            // NG0019 shows a toast and NG0033 opens the mandatory-update screen; every other code,
            // including unknown ones and null, shows a snackbar.
            when (code) {
                "NG0001" -> base?.showSnackbar(msg)
                "NG0003" -> base?.showSnackbar(msg)
                "NG0004" -> base?.showSnackbar(msg)
                "NG0005" -> base?.showSnackbar(msg)
                "NG0019" -> base?.showToast(msg)
                "NG0033" -> base?.showNewVersionMandatory()
                "GE0000" -> base?.showSnackbar(msg)
                else -> base?.showSnackbar(msg)
            }
        }
    }

    // A failed or empty login sends the user back to the loading screen.
    override fun onLoginError() {
        base?.goToLoading()
    }

    override fun onLoginUserEmpty() {
        base?.goToLoading()
    }

    /**
     * -------------------------------------------------------------------
     * Service Status
     * -------------------------------------------------------------------
     */

    override fun startRequestsServiceStatus() {
        // Each run requests the status and schedules the next run 10000 ms later. The request does
        // not wait for the reply, so polling continues whatever the response.
        runnableServiceStatus = Runnable {
            run {
                if (view != null) {
                    ucCurrentService.getServiceStatus(this@ConfirmedRidePresenter)
                    val handler = DependencyProviderUtils.provideHandler()
                    // The next run is scheduled only while a view is attached, so detachView ends
                    // the loop at the next tick.
                    handler.postDelayed(runnableServiceStatus!!, 10000)
                }
            }
        }
        val handler = DependencyProviderUtils.provideHandler()
        // The first run is posted with no delay, so the status is requested at once.
        handler.postDelayed(runnableServiceStatus!!, 0)
    }

    override fun stopRequestsServiceStatus() {
        // Does nothing if polling was never started.
        if (runnableServiceStatus != null) {
            val handler = DependencyProviderUtils.provideHandler()
            handler.removeCallbacks(runnableServiceStatus!!)
        }
    }

    override fun onServiceStatusSuccess(responseServiceStatus: ResponseServiceStatus) {
        if (responseServiceStatus.isSuccess) {
            // The response is mapped together with the stored service and replaces it, so later
            // getters return the refreshed data.
            val serviceNew = ServiceMapper.transform(responseServiceStatus, ucCurrentService.currentService)
            ucCurrentService.currentService = serviceNew

            if (serviceNew.rideId != null)
                view?.showRideId(serviceNew.rideId!!)
            else
                view?.hideRideId()

            view?.updateStatus(serviceNew.status)
            view?.updateViewPaymentStatus()

            when (serviceNew.status) {
                Service.STATUS.USER_LAUNCHED -> view?.updateTimePickup()
                Service.STATUS.ONBOARD -> {
                    // On the first ONBOARD response the pickup UI is torn down and the dropoff pin
                    // is shown; later ONBOARD responses only update the dropoff time.
                    if (firstTime) {
                        firstTime = false
                        view?.hideUserLocation()
                        view?.hideCancelButton()
                        view?.clearMap()
                        view?.showPinDropoff()
                    }
                    else {
                        view?.updateTimeDropoff()
                    }
                }
                Service.STATUS.FINISHED -> finishService()
                Service.STATUS.NOSHOW -> noshow()
                // A user cancellation goes on to ask why; a system cancellation only says so.
                Service.STATUS.CANCELLED -> serviceCancelled()
                Service.STATUS.SYSTEM_CANCELLED -> { stopRequestsServiceStatus(); base?.goToTranslucent(2, null, null) }
                else -> {}
            }

            view?.showStops(serviceNew.stops)

            val currentLocation = serviceNew.car?.currentLocation
            if (currentLocation != null) {
                view?.updateCarMarker(currentLocation, serviceNew.status)
            }

            view?.updateOtherCars(serviceNew.otherCars)
        }
        else {
            // NG0002 triggers a re-login; any other error code returns the user to the loading
            // screen.
            val code: String? = responseServiceStatus.error?.code
            if (code == "NG0002") {
                invalidSession()
            }
            else {
                base?.goToLoading()
            }
        }
    }

    // Network failures are ignored; the next scheduled poll tries again.
    override fun onServiceStatusError() {}

    override fun showStops() {
        view?.showStops(ucCurrentService.currentService.stops)
    }
    /**
     * -------------------------------------------------------------------
     * Navigation
     * -------------------------------------------------------------------
     */

    private fun noshow() {
        base?.goToLoading()
    }

    private fun finishService() {
        // Both values are read from the stored service as last refreshed by polling.
        val typeformCode = ucCurrentService.currentService.area?.config?.typeformCode
        val serviceId = ucCurrentService.currentService.id

        // The survey opens only when the area has a typeform code and the service id is not empty;
        // otherwise the user goes to loading.
        if (typeformCode != null && serviceId.isNotEmpty()) {
            base?.goToSurvey(typeformCode, serviceId)
        } else {
            base?.goToLoading()
        }
    }

    override fun showProgressBar() {
        view?.showProgressBar()
    }

    override fun hideProgressBar() {
        view?.hideProgressBar()
    }

    override fun goToError() {
        base?.goToError()
    }

    override fun showError(msg: String?) {
        base?.showSnackbar(msg)
    }

    /**
     * -------------------------------------------------------------------
     * Update Card
     * -------------------------------------------------------------------
     */

    override fun isPaymentsEnabled(): Boolean {
        // Comparing with true makes a missing area, config or payments block count as disabled.
        return ucCurrentService.currentService.area?.config?.payments?.paymentsEnabled == true
    }

    override fun payLaterAllowed(): Boolean {
        return ucCurrentService.currentService.area?.config?.payments?.payLaterOnBusAllowed == true
    }

    override fun clickChangePaymentMethod() {
        // If paying later is allowed, the user chooses in a popup; otherwise the user goes
        // straight to choosing a card.
        if (ucCurrentService.currentService.area?.config?.payments?.payLaterOnBusAllowed == true) {
            view?.openPopupChangePaymentMethod()
        } else {
            initPaymentFlow()
        }
    }

    override fun payLater() {
        view?.showProgressBar()
        // The result comes back through updatePopupChangePaymentMethodFromOK or
        // updatePopupChangePaymentMethodFromError, and both hide the progress bar.
        ucPayments.removePaymentMethodFromService(ucCurrentService.currentService.id, this)
    }

    override fun updatePopupChangePaymentMethodFromOK(status: Service.PAYMENTS) {
        view?.hideProgressBar()
        // The status is stored before the view is refreshed, so updateViewPaymentStatus reads the
        // new value.
        ucCurrentService.changePaymentStatus(status)
        view?.updateViewPaymentStatus()
        view?.updatePopupChangePaymentMethodWithOK(status)
    }

    override fun updatePopupChangePaymentMethodFromError(msg: String?) {
        view?.hideProgressBar()
        view?.updatePopupChangePaymentMethodWithError(msg)
    }

    override fun initPaymentFlow() {
        // The string tells the cards screen which screen opened it.
        base?.goToMyCards("CONFIRMED_RIDE_ACTIVITY")
    }

    override fun updateCard(cardId: String) {
        // Uses the same OK and error callbacks as payLater, but no progress bar is shown first.
        ucPayments.updatePaymentMethodFromService(ucCurrentService.currentService.id, cardId, this)
    }

}
