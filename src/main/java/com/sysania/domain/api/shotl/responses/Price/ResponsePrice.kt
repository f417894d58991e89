package com.sysania.domain.api.shotl.responses.Price

/**
 * A fare, in [currency] units (ISO 4217 code).
 */
class ResponsePrice {
    var amount: Float? = null
        private set
    var currency: String? = null
        private set
}
