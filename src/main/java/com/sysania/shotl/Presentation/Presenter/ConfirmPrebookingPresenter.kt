/*
 * Runs the screen that confirms scheduled prebookings, keeping the cart of prebookings and the
 * service in two use cases and turning their state into calls on an attached view and base.
 * saveShoppingCartAndServiceFromIntent should run before the getters and payment checks, since
 * those read the cart and service held by the use cases. ScheduleRideUseCase is built with this
 * presenter as its callback, so results of confirmPrebookings come back into this class's
 * overrides. Base and view are nullable and cleared on detach, so later callbacks simply do
 * nothing.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IConfirmPrebooking
import com.sysania.shotl.R
import com.sysania.usecases.rides.CreateServiceUseCase
import com.sysania.usecases.rides.ICreateServiceUseCase
import com.sysania.usecases.rides.scheduleride.CallbackScheduleRideUseCase
import com.sysania.usecases.rides.scheduleride.IScheduleRideUseCase
import com.sysania.usecases.rides.scheduleride.ScheduleRideUseCase
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking
import com.sysania.utils.Config

class ConfirmPrebookingPresenter : IConfirmPrebooking.Presenter, CallbackScheduleRideUseCase.IConfirmPrebookingCallback {

    private val TAG = ConfirmPrebookingPresenter::class.java.simpleName
    private var base: IBase? = null
    private var view: IConfirmPrebooking.View? = null
    private val ucCreateServiceUseCase: ICreateServiceUseCase = CreateServiceUseCase()
    /**
     * Receives this presenter as its callback, so the schedule use case's results are delivered
     * back here.
     */
    private var ucScheduleRideUseCase: IScheduleRideUseCase = ScheduleRideUseCase(this)


    override fun attachView(base: IBase, view: IConfirmPrebooking.View) {
        this.base = base
        this.view = view
    }


    override fun detachView() {
        this.base = null
        this.view = null
    }


    override fun saveShoppingCartAndServiceFromIntent(shoppingCartPrebookingFromIntent: ShoppingCartPrebooking,
                                                      serviceFromIntent: Service) {
        // The cart lives only in the schedule use case, while getService and every payment check
        // read the service from the create use case.
        ucScheduleRideUseCase.setShoppingCartAndService(shoppingCartPrebookingFromIntent, serviceFromIntent)
        ucCreateServiceUseCase.newService = serviceFromIntent
    }


    override fun getPrebookingsInShoppingCart(): List<Prebooking> =
            ucScheduleRideUseCase.getPrebookingsFromCart()


    override fun getRouteStopAddressPickup(): String? {
        val prebookingList = getPrebookingsInShoppingCart()
        // Only the first prebooking in the cart supplies the pickup address, and an empty cart
        // yields null.
        return if (prebookingList.isNotEmpty()) prebookingList[0]?.start?.addr else null
    }


    override fun getRouteStopAddressDropoff(): String? {
        val prebookingList = getPrebookingsInShoppingCart()
        // Like the pickup, the dropoff address comes only from the first prebooking, and an empty
        // cart yields null.
        return if (prebookingList.isNotEmpty()) prebookingList[0]?.end!!.addr else null
    }


    override fun getService(): Service = ucCreateServiceUseCase.newService


    override fun cancelPrebooking(prebooking: Prebooking) {
        ucScheduleRideUseCase.deletePrebookingFromCart(prebooking)
        // If the last prebooking was just removed, the user goes back to the request screen;
        // otherwise the view's total is recomputed from the remaining prebookings.
        val prebookingList = ucScheduleRideUseCase.getShoppingCartPrebooking()
        if (prebookingList.isEmpty())
            goBackToRequestPrebookings()
        else
            view?.setTotalPrice(getPrebookingsInShoppingCart())
    }


    override fun finishWithoutConfirm() {
        // The cart is emptied first, so the request screen receives the current service with an
        // empty cart.
        ucScheduleRideUseCase.emptyCart()
        base?.goToRequestPrebookings(ucCreateServiceUseCase.newService, ucScheduleRideUseCase.getShoppingCartPrebooking())
    }


    override fun confirmPrebookings(cardId: String?) {
        // The button stays disabled until success, goToError or showSnackbar re-enables it, which
        // blocks repeated confirmations while one is in flight.
        view?.deactivateButtonConfirm()
        ucScheduleRideUseCase.confirmPrebookings(cardId)
    }


    override fun prebookingsConfirmedsSuccessfully() {
        view?.activateButtonConfirm()
        // With payments on and pay later active, the pay on board reminder is shown; with payments
        // on and pay later off, the charged before reminder is shown; with payments off, no
        // message is passed.
        if (isPaymentsEnabled()) {
            if (isPayLaterActivated()) {
                base?.goToTranslucent(1, Config.context!!.getString(R.string.remember_pay_on_board), null)
            } else {
                base?.goToTranslucent(1, Config.context!!.getString(R.string.remember_will_be_charged_before), null)
            }
        } else {
            base?.goToTranslucent(1, null, null)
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
        view?.activateButtonConfirm()
    }


    override fun showSnackbar(msg: String?) {
        base?.showSnackbar(msg)
        view?.activateButtonConfirm()
    }


    /**
     * A missing area, config or payments block counts as disabled, because null == true is false.
     */
    override fun isPaymentsEnabled(): Boolean =
            ucCreateServiceUseCase.newService.area?.config?.payments?.paymentsEnabled == true


    override fun payLaterAllowed(): Boolean =
            ucCreateServiceUseCase.newService.area?.config?.payments?.payLaterOnBusAllowed == true


    override fun isPayLaterActivated(): Boolean =
            ucCreateServiceUseCase.newService.payLaterActivated


    /**
     * The flag changes only when payments are enabled and pay later on bus is allowed; for
     * example, paymentsEnabled true with payLaterOnBusAllowed null leaves the service unchanged.
     */
    override fun updatePayLaterService(payLaterActivated: Boolean) {
        val service = ucCreateServiceUseCase.newService
        val paymentsEnabled = service.area?.config?.payments?.paymentsEnabled
        if (paymentsEnabled == true) {
            val payLaterOnBusAllowed = service.area?.config?.payments?.payLaterOnBusAllowed
            if (payLaterOnBusAllowed == true) {
                service.payLaterActivated = payLaterActivated
                ucCreateServiceUseCase.newService = service
            }
        }
    }


    override fun goBackToRequestPrebookings() {
        base?.goToRequestPrebookings(ucCreateServiceUseCase.newService, ucScheduleRideUseCase.getShoppingCartPrebooking())
    }


    override fun initPaymentFlow() {
        base?.goToMyCards("CONFIRM_PREBOOKING_ACTIVITY")
    }

}
