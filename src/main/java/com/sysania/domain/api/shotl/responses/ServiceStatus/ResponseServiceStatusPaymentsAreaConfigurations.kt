/*
 * Two nullable payment flags for an area; null means the flag was never assigned.
 */
package com.sysania.domain.api.shotl.responses.ServiceStatus

class ResponseServiceStatusPaymentsAreaConfigurations {
    var active: Boolean? = null
        private set
    var enable_in_vehicle: Boolean? = null
        private set
}
