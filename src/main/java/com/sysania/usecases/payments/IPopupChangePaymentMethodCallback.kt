package com.sysania.usecases.payments

import com.sysania.domain.entities.Service

/**
 * Outcome of changing how a ride or a booking is paid (a card, or on board), for the popup that
 * offered the change.
 */
interface IPopupChangePaymentMethodCallback {

    /** The change was made; [status] is the new payment status of the ride or booking. */
    fun updatePopupChangePaymentMethodFromOK(status: Service.PAYMENTS)

    fun updatePopupChangePaymentMethodFromError(msg: String?)
}
