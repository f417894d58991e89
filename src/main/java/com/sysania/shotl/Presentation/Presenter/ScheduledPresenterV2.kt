/*
 * Presents the list of scheduled bookings. It loads and cancels them through UCMyBookings and
 * changes their payment method through UCPayments, both taken from DependencyProviderUseCases,
 * with this presenter as the callback. When pay later is allowed, clickChangePaymentMethod opens a
 * popup that offers it. Otherwise it starts a card flow: initPaymentFlow remembers the prebooking
 * and opens the card screen, and updateCard later applies the chosen card to that remembered
 * prebooking.
 */
package com.sysania.shotl.Presentation.Presenter

import android.app.Activity

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IScheduledV2
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.usecases.payments.IPopupChangePaymentMethodCallback
import com.sysania.usecases.payments.UCPayments
import com.sysania.usecases.rides.MyBookingsCallback
import com.sysania.usecases.rides.UCMyBookings

class ScheduledPresenterV2(activity: Activity) : IScheduledV2.Presenter, MyBookingsCallback, IPopupChangePaymentMethodCallback {

    private val TAG: String = ScheduledPresenterV2::class.java.simpleName

    private var view: IScheduledV2.View? = null
    private var base: IBase? = null

    private var activity: Activity? = null

    private var ucPrebooking: UCMyBookings
    private val ucPayments: UCPayments

    /**
     * Set by initPaymentFlow and cleared by updateCard. If updateCard runs without a prior
     * initPaymentFlow, null is passed to the payments use case as is.
     */
    private var prebookingToChangePaymentMethod: Prebooking? = null

    init {
        this.activity = activity
        ucPrebooking = DependencyProviderUseCases.provideUCMyBookings(this)
        ucPayments = DependencyProviderUseCases.provideUCPayments()
    }

    override fun attachView(base: IBase, view: IScheduledV2.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    override fun getMyBookings() {
        ucPrebooking.requestMyBookings()
    }

    override fun showPrebookings(prebookings: List<Prebooking>) {

        view?.showPrebookings(prebookings)
    }

    override fun cancelBooking(prebooking: Prebooking) {
        ucPrebooking.cancelBookingConfirmed(prebooking)
    }

    override fun removePrebookingUI(prebooking: Prebooking) {
        view?.removePrebookingUI(prebooking)
    }

    override fun showProgressBar() {
        view?.showProgressBar()
    }

    override fun hideProgressBar() {
        view?.hideProgressBar()
    }

    override fun goToLoading() {
        base?.goToLoading()
    }

    override fun showSnackbar(msg: String?) {
        base?.showSnackbar(msg)
    }

    override fun showToast(msg: String?) {
        base?.showToast(msg)
    }

    override fun isPaymentsEnabled(prebooking: Prebooking): Boolean {
        // Compares the status values rather than the enum constants: payments count as enabled for
        // any status other than NOT_APPLICABLE's.
        return prebooking.paymentStatus.status != Service.PAYMENTS.NOT_APPLICABLE.status
    }

    override fun clickChangePaymentMethod(prebooking: Prebooking) {

        // Without pay later there is nothing for the popup to offer, so the flow goes straight to
        // choosing a card.
        if (prebooking.payLaterAllowed) {

            view?.openPopupChangePaymentMethod(prebooking)

        } else {

            initPaymentFlow(prebooking)
        }
    }

    override fun payLater(prebooking: Prebooking) {

        view?.showProgressBar()
        // The result returns through updatePopupChangePaymentMethodFromOK or
        // updatePopupChangePaymentMethodFromError, and both hide the progress bar shown here.
        ucPayments.removePaymentMethodFromMyBookings(prebooking, this)
    }

    override fun updatePopupChangePaymentMethodFromOK(status: Service.PAYMENTS) {

        view?.hideProgressBar()
        // Bookings are reloaded so the list reflects the new payment status before the popup is
        // updated.
        ucPrebooking.requestMyBookings()
        view?.updatePopupChangePaymentMethodWithOK(status)
    }

    override fun updatePopupChangePaymentMethodFromError(msg: String?) {

        view?.hideProgressBar()
        view?.updatePopupChangePaymentMethodWithError(msg)
    }

    override fun initPaymentFlow(prebooking: Prebooking) {

        prebookingToChangePaymentMethod = prebooking
        // The card screen is opened with this string argument, and the chosen card comes back
        // through updateCard.
        base?.goToMyCards("SCHEDULED_ACTIVITY")
    }

    override fun updateCard(cardId: String) {

        ucPayments.updatePaymentMethodFromMyBookings(prebookingToChangePaymentMethod,this, cardId)

        // Clearing the field ensures a later updateCard cannot reuse this prebooking.
        prebookingToChangePaymentMethod = null
    }

    override fun goToError() {
        // The progress bar is hidden before leaving for the error screen.
        view?.hideProgressBar()
        base?.goToError()
    }
}
