/*
 * Identifies a vehicle and its driver by id, car label, name and surname, with a nested reported
 * position.
 */
package com.sysania.domain.api.shotl.responses.ServiceStatus

class ResponseServiceStatusInfoCar {
    var id: String? = null
        private set
    val position: ResponseServiceStatusCarLocation? = null
    var car: String? = null
        private set
    var name: String? = null
        private set
    var surname: String? = null
        private set
}
