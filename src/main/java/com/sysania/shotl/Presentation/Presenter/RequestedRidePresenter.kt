/*
 * Drives the screen of a ride requested for now. It confirms the ride through RideNowUseCase,
 * fetches its status through CurrentServiceUseCase, and then opens the booked-ride screen. Both
 * use cases take this presenter as their callback. Two flags record which request is in flight, so
 * that when an invalid session triggers a login, onLoginSuccess repeats the right call. The
 * getters all read the requested service stored by saveRequestedServiceFromIntent.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.ServiceStatus.ResponseServiceStatus
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.ShotlRoute
import com.sysania.domain.mappers.ServiceMapper
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IRequestedRide
import com.sysania.usecases.rides.CallbackCurrentService
import com.sysania.usecases.rides.CallbackRideNow
import com.sysania.usecases.rides.CurrentServiceUseCase
import com.sysania.usecases.rides.ICurrentServiceUseCase
import com.sysania.usecases.rides.IRideNowUseCase
import com.sysania.usecases.rides.RideNowUseCase
import com.sysania.usecases.user_profile.UCLogin

class RequestedRidePresenter : IRequestedRide.Presenter, CallbackCurrentService, ShotlCallbacks.Login, ShotlCallbacks.ServiceStatus, CallbackRideNow.Confirm {

    private val TAG: String = RequestedRidePresenter::class.java.simpleName

    /**
     * Kept so that confirmRideNow can be called again with the same payment method after a
     * re-login.
     */
    private var paymentMethodId: String? = null
    /**
     * These two flags are false at start. confirmService sets them to (true, false) and
     * serviceConfirmed sets them to (false, true), so at most one is ever true.
     */
    private var tryToConfirmServiceForInvalidSession: Boolean = false
    private var tryToGetServiceStatusForInvalidSession: Boolean = false

    private var view: IRequestedRide.View? = null
    private var base: IBase? = null

    private val ucRideNow: IRideNowUseCase = RideNowUseCase(this)
    private val ucCurrentServiceUseCase: ICurrentServiceUseCase = CurrentServiceUseCase(this)

    override fun attachView(base: IBase, view: IRequestedRide.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    override fun saveRequestedServiceFromIntent(requestedServiceFromIntent: Service) {
        ucRideNow.setServiceRequested(requestedServiceFromIntent)
    }

    override fun confirmService(paymentMethodId: String?) {
        this.paymentMethodId = paymentMethodId
        view?.showProgressBar()
        view?.deactivateButton()
        // Marks the confirm request as the one to retry if the session turns out to be invalid.
        tryToConfirmServiceForInvalidSession = true
        tryToGetServiceStatusForInvalidSession = false
        ucRideNow.confirmRideNow(paymentMethodId)
    }

    override fun serviceConfirmed() {
        view?.activateButton()

        // The confirmed service becomes the current service. The status response is later mapped
        // onto it in onServiceStatusSuccess.
        ucCurrentServiceUseCase.currentService = ucRideNow.getServiceConfirmed()
        tryToConfirmServiceForInvalidSession = false
        // From here on, a re-login repeats the status request instead of the confirmation.
        tryToGetServiceStatusForInvalidSession = true
        ucCurrentServiceUseCase.getServiceStatus(this)
    }

    override fun serviceNotConfirmed() {
        view?.activateButton()
    }

    override fun showShotlNotPossible(msg: String?) {
        view?.showShotlNotPossible(msg)
    }

    override fun invalidSession() {
        // This presenter is the login callback, so the result arrives in onLoginSuccess,
        // onLoginError or onLoginUserEmpty.
        UCLogin.login(this)
    }

    override fun onLoginSuccess(responseLogin: ResponseLogin) {

        if (responseLogin.isSuccess) {

            val user = UserMapper.transform(responseLogin)

            UCLogin.storeUser(user)

            // Only the request whose flag is set gets repeated. The flags are not cleared here, so
            // a second invalid session repeats the same call again.
            if (tryToConfirmServiceForInvalidSession)
                ucRideNow.confirmRideNow(paymentMethodId)

            if (tryToGetServiceStatusForInvalidSession)
                ucCurrentServiceUseCase.getServiceStatus(this)


        } else {

            // A failed login ends the flow: the progress bar is hidden, the server message is
            // toasted, and the app returns to the loading screen.
            view?.hideProgressBar()

            val error = responseLogin.error
            val message = error?.message

            base?.showToast(message)
            base?.goToLoading()
        }
    }

    override fun onLoginError() {
        base?.showToast(null)
        base?.goToLoading()
    }

    override fun onLoginUserEmpty() {
        base?.goToLoading()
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

    override fun onServiceStatusSuccess(responseServiceStatus: ResponseServiceStatus) {

        // The progress bar is hidden first, whatever the outcome.
        view?.hideProgressBar()

        if (responseServiceStatus.isSuccess) {

            val service = ServiceMapper.transform(responseServiceStatus, ucCurrentServiceUseCase.currentService)
            base?.goToBookedRide(service)

        } else {

            val error = responseServiceStatus.error
            val code = error?.code
            val message = responseServiceStatus.error?.message

            // Error codes are matched literally. "NG0001" shows the not-possible message without
            // text. "NG0002" goes through invalidSession, and because the status flag is set, the
            // status request is repeated after login. Any other code shows the server's message.
            if (code == "NG0001") {

                view?.showShotlNotPossible(null)

            } else if (code == "NG0002") {

                invalidSession()

            } else {

                view?.showShotlNotPossible(message)
            }
        }
    }

    override fun onServiceStatusError() {
        view?.hideProgressBar()
        base?.goToError()
    }

    override fun getMinutesWalkingToPickup(): Int {
        // Adding 59 before the integer division rounds the seconds up to whole minutes: 61 s gives
        // (61+59)/60 = 2, 60 s gives 1, 0 s gives 0.
        return (ucRideNow.getServiceRequested().walkStartToPickup + 59) / 60 // the service holds seconds
    }

    override fun getMinutesOfShotl(): Int {
        // Unlike the walking times, this value is returned as stored, with no unit conversion.
        return ucRideNow.getServiceRequested().minutesOfShotl
    }

    override fun getMinutesWalkingToEnd(): Int {
        // The same round-up as the pickup walk applies: 119 s gives (119+59)/60 = 2 minutes.
        return (ucRideNow.getServiceRequested().walkDropoffToEnd + 59) / 60 // the service holds seconds
    }

    override fun getSecondsToBook(): Int {
        return ucRideNow.getServiceRequested().secondsToBook
    }

    override fun getStartPointOfService(): ShotlLocation? {
        return ucRideNow.getServiceRequested().start
    }

    override fun getPickupPointOfService(): ShotlLocation? {
        return ucRideNow.getServiceRequested().pickup
    }

    override fun getDropoffPointOfService(): ShotlLocation? {
        return ucRideNow.getServiceRequested().dropoff
    }

    override fun getShotlRoutesOfService(): List<ShotlRoute>? {
        return ucRideNow.getServiceRequested().shotlRoutes
    }

    override fun getMinutesToPickup(): Int {
        return ucRideNow.getServiceRequested().minutesToPickup
    }
}
