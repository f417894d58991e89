/*
 * Describes an ongoing service: driver, four locations (start, pickup, dropoff, end), times,
 * passengers, status and vehicle, all read-only from outside.
 */
package com.sysania.domain.api.shotl.responses.CurrentService

class ResponseCurrentServiceData {
    var driver: ResponseCurrentServiceDriver? = null
        private set
    var dropoff: ResponseCurrentServiceLocation? = null
        private set
    var end: ResponseCurrentServiceLocation? = null
        private set
    var passengers: Int = 0
        private set
    var pickup: ResponseCurrentServiceLocation? = null
        private set
    var service: String? = null
        private set
    var service_times: ResponseCurrentServiceTimes? = null
        private set
    var start: ResponseCurrentServiceLocation? = null
        private set
    /**
     * Both status and passengers read 0 until set, so a zero cannot be told apart from an unset
     * value.
     */
    var status: Int = 0
        private set
    var vehicle: String? = null
        private set
}
