/*
 * One stop in a ride timeline: pickup and dropoff counts, flags for a pickup or dropoff here, an
 * optional special event, a stop label and a time.
 */
package com.sysania.domain.api.shotl.responses.ServiceStatus

class ResponseServiceStatusTimeline {
    var dropoffs: Int = 0
        private set
    var dropoff_here: Boolean = false
        private set
    var pickups: Int = 0
        private set
    var pickup_here: Boolean = false
        private set
    var special_event: String? = null
        private set
    var stop: String? = null
        private set
    /**
     * Defaults to 0 when unset.
     */
    var time: Long = 0
        private set

}
