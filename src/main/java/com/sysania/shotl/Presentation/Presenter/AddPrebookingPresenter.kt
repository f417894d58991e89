/*
 * Backs the screen where a day and hour are picked and added to a prebooking cart. The cart and
 * service from the intent are stored in two use cases. The schedule use case receives this
 * presenter as its callback, so its results come back here: hours to print, progress, errors and a
 * successful add. These are forwarded to the view or to base. The add button is disabled while an
 * add runs and enabled again on success, on a snackbar and on an error.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.domain.entities.PrebookingDay
import com.sysania.domain.entities.Service
import com.sysania.shotl.Presentation.Contracts.IAddPrebooking
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.usecases.rides.CreateServiceUseCase
import com.sysania.usecases.rides.ICreateServiceUseCase
import com.sysania.usecases.rides.scheduleride.CallbackScheduleRideUseCase
import com.sysania.usecases.rides.scheduleride.IScheduleRideUseCase
import com.sysania.usecases.rides.scheduleride.ScheduleRideUseCase
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking

class AddPrebookingPresenter : IAddPrebooking.Presenter, CallbackScheduleRideUseCase.IAddPrebookingCallback {

    private val TAG = AddPrebookingPresenter::class.java

    // Setup
    private var view: IAddPrebooking.View? = null
    private var base: IBase? = null
    /**
     * The service is also held here, and getService reads it back from this use case.
     */
    private val ucCreateServiceUseCase : ICreateServiceUseCase = CreateServiceUseCase()
    /**
     * The use case is built with this presenter as its callback when the presenter is constructed.
     */
    private val ucScheduleRideUseCase : IScheduleRideUseCase = ScheduleRideUseCase(this)

    override fun attachView(base: IBase, view: IAddPrebooking.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.view = null
        this.base = null
    }

    /**
     * The cart from the intent may be null, while the service is required and goes to both use
     * cases.
     */
    override fun saveShoppingCartPrebookingAndService(shoppingCartPrebookingsFromIntent: ShoppingCartPrebooking?, serviceFromIntent: Service) {
        ucScheduleRideUseCase.setShoppingCartAndService(shoppingCartPrebookingsFromIntent, serviceFromIntent)
        ucCreateServiceUseCase.newService = serviceFromIntent
    }

    override fun getShoppingCartPrebookings(): ShoppingCartPrebooking {
        return ucScheduleRideUseCase.getShoppingCartPrebooking()
    }

    override fun getService(): Service {
        return ucCreateServiceUseCase.newService
    }

    override fun getTimeRangesByDay(prebookingDay: PrebookingDay) {
        // Returns nothing. Results arrive later through printHours or the error and not-available
        // callbacks.
        ucScheduleRideUseCase.getTimeRangesByDay(prebookingDay)
    }

    /**
     * Returns the use case's version of the list, with days already in the cart marked as
     * prebooked.
     */
    override fun updatePrebookingsPrebookeds(days: List<PrebookingDay>): List<PrebookingDay> {
        return ucScheduleRideUseCase.checkWhichDayIsAlreadyPrebooked(days)
    }

    override fun showErrorMsg() {
        view?.showErrorMsg()
    }

    override fun showPrebookingNotAvailable() {
        view?.showBookingNotAvailable()
    }

    /**
     * The hours are set before they are shown, and then adding is enabled for the chosen day.
     */
    override fun printHours(prebookingDayMarked: PrebookingDay) {
        view?.setHours(prebookingDayMarked)
        view?.showHours()
        view?.activateButtonAdd()
    }

    override fun addPrebooking(requestedHour: Int) {
        // The button is disabled first, so a second tap cannot add the same prebooking twice while
        // the request runs.
        view?.deactivateButtonAdd()
        ucScheduleRideUseCase.addPrebookingToCart(requestedHour)
    }

    override fun prebookingAddedToCartSuccessfully(service: Service, shoppingCart: ShoppingCartPrebooking) {
        // After navigating with the updated cart, the button is enabled again for when the user
        // returns.
        base?.goToRequestPrebookings(service, shoppingCart)
        view?.activateButtonAdd()
    }

    override fun showProgressBar() {
        view?.showProgressBar()
    }

    override fun hideProgressBar() {
        view?.hideProgressBar()
    }

    override fun goToError() {
        base?.goToError()
        // As with showSnackbar, the add button is enabled again so the user can retry after a
        // failure.
        view?.activateButtonAdd()
    }

    override fun showSnackbar(msg: String?) {
        base?.showSnackbar(msg)
        view?.activateButtonAdd()
    }
}
