/*
 * Gathers one ride's status: stop places, passenger count, status codes, service times, a timeline
 * of stops, payment settings, and the current vehicle plus a list of others.
 */
package com.sysania.domain.api.shotl.responses.ServiceStatus

class ResponseServiceStatusData {

    var area_payments_configuration: ResponseServiceStatusPaymentsAreaConfigurations? = null
        private set
    /**
     * dropoff, pickup, start, end and current_vehicle are vals without setters, so only reflective
     * population can give them values. The rest expose private setters.
     */
    val dropoff: ResponseServiceStatusLocation? = null
    var passengers: Int = 0
        private set
    val pickup: ResponseServiceStatusLocation? = null
    var ride_id: String? = null
        private set
    var ride_status: String? = null
        private set
    var payment_status: String? = null
        private set
    var service: String? = null
        private set
    var service_times: ResponseServiceStatusServiceTimes? = null
        private set
    /**
     * Defaults to 0 when unset, so a real 0 cannot be told apart from a missing value.
     */
    var status: Int = 0
        private set
    var timeline: List<ResponseServiceStatusTimeline>? = null
        private set
    var wheelchair: Boolean = false
        private set

    val start: ResponseServiceStatusLocation? = null

    val end: ResponseServiceStatusLocation? = null

    val current_vehicle: ResponseServiceStatusInfoCar? = null

    var other_vehicles: List<ResponseServiceStatusInfoCar>? = null
        private set


}
