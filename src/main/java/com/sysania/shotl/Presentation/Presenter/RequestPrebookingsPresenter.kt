/*
 * Runs a screen that lists a cart of prebookings and sends them as one request.
 * saveShoppingCartAndServiceFromIntent seeds two use cases: the schedule-ride use case holds the
 * cart and the create-service use case holds the service. Every other method reads or edits that
 * shared state. The schedule-ride use case is built with this presenter as its callback, so
 * request results come back through prebookingsRequestedsSuccessfully, goToError, showSnackbar and
 * the progress-bar methods. Every call to view or base is a safe call, so results that arrive
 * after detachView are dropped.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IRequestPrebookings
import com.sysania.usecases.rides.CreateServiceUseCase
import com.sysania.usecases.rides.ICreateServiceUseCase
import com.sysania.usecases.rides.scheduleride.CallbackScheduleRideUseCase
import com.sysania.usecases.rides.scheduleride.IScheduleRideUseCase
import com.sysania.usecases.rides.scheduleride.ScheduleRideUseCase
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking

class RequestPrebookingsPresenter : IRequestPrebookings.Presenter, CallbackScheduleRideUseCase.IRequestPrebookingsCallback {

    private val TAG: String = RequestPrebookingsPresenter::class.java.simpleName

    private var view: IRequestPrebookings.View? = null
    private var base: IBase? = null

    private val ucCreateServiceUseCase: ICreateServiceUseCase
    private val ucScheduleRideUseCase: IScheduleRideUseCase

    init {

        this.ucCreateServiceUseCase = CreateServiceUseCase()
        // Passing this presenter makes it the receiver of the use case's callback methods
        // implemented below.
        this.ucScheduleRideUseCase = ScheduleRideUseCase(this)
    }

    override fun attachView(base: IBase, view: IRequestPrebookings.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    override fun saveShoppingCartAndServiceFromIntent(shoppingCartFromIntent: ShoppingCartPrebooking?, serviceFromIntent: Service) {
            // The same Service goes to both use cases. The schedule-ride use case pairs it with
            // the cart, and newService is what later navigation passes on.
            ucScheduleRideUseCase.setShoppingCartAndService(shoppingCartFromIntent, serviceFromIntent)
        ucCreateServiceUseCase.newService = serviceFromIntent
    }

    override fun checkIfCartIsEmpty() {
        // Toggles the empty-cart message both ways, so it also hides the message again after the
        // cart gets entries.
        if (ucScheduleRideUseCase.getShoppingCartPrebooking().isEmpty()) {
            view?.showMsgNoPrebookings()
        } else {
            view?.hideMsgNoPrebookings()
        }
    }

    override fun getPrebookingsFromCart(): List<Prebooking> {
        return ucScheduleRideUseCase.getPrebookingsFromCart()
    }

    override fun deletePrebooking(prebooking: Prebooking) {
        ucScheduleRideUseCase.deletePrebookingFromCart(prebooking)
    }

    override fun getPrebookingsCountAndGoToAddPrebooking() {
        // Hands the add-prebooking screen the next prebooking number, the stored service and the
        // current cart, so it can extend this cart.
        base?.goToAddPrebooking(ucScheduleRideUseCase.getNextPrebookingN(), ucCreateServiceUseCase.newService, ucScheduleRideUseCase.getShoppingCartPrebooking())
    }

    override fun requestPrebookings() {
        // The button stays disabled while the request runs. Success, goToError and showSnackbar
        // each re-enable it; the progress-bar callbacks do not. An empty cart sends nothing and
        // gets none of them, so the button is left as it is.
        if (ucScheduleRideUseCase.getShoppingCartPrebooking().isEmpty()) return
        view?.deactivateButtonRequest()
        ucScheduleRideUseCase.requestPrebookings()
    }

    override fun finishWithoutRequest() {
        // The cart is emptied before leaving, so only the service is carried back to ride
        // selection and the discarded prebookings are not.
        ucScheduleRideUseCase.emptyCart()
        base?.goToChooseRideClearStack(ucCreateServiceUseCase.newService)
    }

    override fun prebookingsRequestedsSuccessfully(service: Service, shoppingCart: ShoppingCartPrebooking) {
        // Navigation happens first, then the request button is re-enabled so it works if the user
        // comes back to this screen.
        base?.goToConfirmPrebooking(service, shoppingCart)
        view?.activateButtonRequest()
    }

    override fun showProgressBar() {
        view?.showProgressBar()
    }

    override fun hideProgressBar() {
        view?.hideProgressBar()
    }

    override fun goToError() {
        base?.goToError()
        view?.activateButtonRequest()
    }

    override fun showSnackbar(msg: String?) {
        base?.showSnackbar(msg)
        view?.activateButtonRequest()
    }
}
