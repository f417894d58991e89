package com.sysania.domain.api.shotl.responses.NewService

import com.sysania.domain.api.shotl.responses.CurrentService.ResponseCurrentServiceTimes

/**
 * The pending ride: its id, the stops chosen for pickup and dropoff, the vehicle id and the times,
 * with `stb`, the seconds left to confirm it. [pickup] and [dropoff] are vals so that mappers can
 * rely on them after a null check.
 */
class ResponseNewServiceData {
    var service: String? = null
        private set
    val pickup: ResponseNewServiceMarkPoint? = null
    val dropoff: ResponseNewServiceMarkPoint? = null
    var vehicle: String? = null
        private set
    var passengers: Int = 0
        private set
    var wheelchair: Boolean = false
        private set
    var service_times: ResponseCurrentServiceTimes? = null
        private set
}
