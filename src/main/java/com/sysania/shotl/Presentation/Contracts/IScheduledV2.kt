/*
 * Defines the contract for the scheduled bookings list, where a user can cancel a prebooking or
 * change how it is paid. The presenter loads bookings and runs the payment flow. The view shows
 * the list, the delete popup and the change-payment popup, which ends in an error message, a
 * PAYMENTS status or a close.
 */
package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service

interface IScheduledV2 {

    interface Presenter : BasePresenter {

        // Setup
        fun attachView(base: IBase, view: View)

        // Back ends
        fun getMyBookings()
        /**
         * Presenter and View both declare cancelBooking and clickChangePaymentMethod, so each side
         * has its own entry point with the same name.
         */
        fun cancelBooking(prebooking: Prebooking)
        fun isPaymentsEnabled(prebooking: Prebooking): Boolean
        fun initPaymentFlow(prebooking: Prebooking)
        /**
         * Takes only a card id string, not a prebooking, so the presenter must already know which
         * booking it applies to.
         */
        fun updateCard(cardId: String)
        fun clickChangePaymentMethod(prebooking: Prebooking)
        fun payLater(prebooking: Prebooking)
    }

    interface View {

        // Back ends
        fun showProgressBar()
        fun hideProgressBar()
        fun showMsgNoPrebookings()
        fun hideMsgNoPrebookings()
        fun showPrebookings(prebookings: List<Prebooking>)
        fun openPopupDeletePrebooking(prebooking: Prebooking)
        fun removePrebookingUI(prebooking: Prebooking)
        fun cancelBooking(prebooking: Prebooking)
        fun clickChangePaymentMethod(prebooking: Prebooking)
        fun openPopupChangePaymentMethod(prebooking: Prebooking)
        /**
         * The message is nullable, so the popup must cope with an error that has no text.
         */
        fun updatePopupChangePaymentMethodWithError(msg: String?)
        /**
         * Reports success as a Service.PAYMENTS value, which the popup can show as the new status.
         */
        fun updatePopupChangePaymentMethodWithOK(status: Service.PAYMENTS)
        fun closePopupChangePaymentMethod()
    }

}
