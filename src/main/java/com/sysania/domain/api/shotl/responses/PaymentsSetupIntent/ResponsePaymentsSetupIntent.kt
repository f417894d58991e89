package com.sysania.domain.api.shotl.responses.PaymentsSetupIntent

/**
 * A card set-up intent made for the user; the client confirms it with [client_secret].
 */
class ResponsePaymentsSetupIntent {
    var client_secret: String? = null
        private set
}
