package com.sysania.domain.api.shotl.responses.History

/**
 * What a past ride cost, in [currency] units (ISO 4217 code).
 */
class ResponseHistoryServicePrice {
    var amount: Float? = null
        private set
    var currency: String? = null
        private set
}
