package com.sysania.domain.api.shotl.responses.ServiceAvailability

/**
 * Whether a ride can be asked for now, and if not, the [reason] to show.
 */
class ResponseServiceAvailability {
    var available: Boolean = false
        private set
    var reason: String? = null
        private set
}
