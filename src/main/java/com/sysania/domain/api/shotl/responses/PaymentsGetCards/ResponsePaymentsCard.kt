package com.sysania.domain.api.shotl.responses.PaymentsGetCards

/**
 * A saved card; [id] is its payment method id.
 */
class ResponsePaymentsCard {
    val id: String = ""
    var brand: String? = null
        private set
    var last4: String? = null
        private set
    var exp_month: Long? = null
        private set
    var exp_year: Long? = null
        private set
}
