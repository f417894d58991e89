package com.sysania.domain.api.shotl.responses.PaymentMethod

/**
 * Answer to changing how a ride or booking is paid: its new `payment_status` (a Service.PAYMENTS
 * name).
 */
class ResponsePaymentMethod {
    var payment_status: String? = null
        private set
}
