package com.sysania.domain.api.shotl.responses.CheckService

/**
 * Id of the ride in progress; empty or null when there is none.
 */
class ResponseCheckServiceData {
    var service: String? = null
        private set
}
