/*
 * Models an area's data: center, contact info, limits, payment and service flags, places, boundary
 * points and timezone, all readable from outside but only center writable.
 */
package com.sysania.domain.api.shotl.responses.Area

import com.sysania.domain.api.shotl.responses.GeneralResponseCoordinates

class ResponseAreaData {
    var center: GeneralResponseCoordinates? = null
    var contact_info: ResponseAreaContactInfo? = null
        private set
    var id: String? = null
        private set
    var max_passengers: Int? = null
        private set
    /**
     * This flag and the other two Boolean flags default to false rather than null, so an unset
     * flag reads as false.
     */
    var payments: Boolean = false
        private set
    var payments_account_id: String? = null
        private set
    var payments_in_vehicle: Boolean? = null
        private set
    var places: List<ResponseAreaPlaces>? = null
        private set
    /**
     * Each inner array holds one point's numbers; nothing here enforces its length or order.
     */
    var points: List<Array<Double>>? = null
        private set
    var schedule_available: Boolean = false
        private set
    var timezone: String? = null
        private set
    var typeform_area_code: String? = null
        private set
    var wheelchair_service_available: Boolean = false
        private set
}
