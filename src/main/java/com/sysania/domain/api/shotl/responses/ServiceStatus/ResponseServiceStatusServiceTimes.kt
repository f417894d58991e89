/*
 * Three timing values for a ride. Each is a Long defaulting to 0, so an unset time reads as 0.
 */
package com.sysania.domain.api.shotl.responses.ServiceStatus

class ResponseServiceStatusServiceTimes {
    var eta: Long = 0
        private set
    var timestamp: Long = 0
        private set
    var etd: Long = 0
        private set
}
