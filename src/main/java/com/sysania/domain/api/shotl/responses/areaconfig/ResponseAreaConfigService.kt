/*
 * An area's service options as nullable fields, where null means unset rather than false or zero,
 * unlike AreaConfig's non-null defaults.
 */
package com.sysania.domain.api.shotl.responses.areaconfig

class ResponseAreaConfigService {
    var max_passengers: Int? = null
        private set
    var wheelchair_available: Boolean? = null
        private set
    var ride_now: Boolean? = null
        private set
    var schedule_ride: Boolean? = null
        private set
}
