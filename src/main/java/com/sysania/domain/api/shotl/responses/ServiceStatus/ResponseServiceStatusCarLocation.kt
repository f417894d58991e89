/*
 * A vehicle's reported speed, time, area and coordinates.
 */
package com.sysania.domain.api.shotl.responses.ServiceStatus

import com.sysania.domain.api.shotl.responses.GeneralResponseCoordinates

class ResponseServiceStatusCarLocation {
    var speed: Int = 0
        private set
    var time: Double = 0.toDouble()
        private set
    var area: String? = null
        private set
    /**
     * A val with no constructor, so it stays null unless set by reflection.
     */
    val geo: GeneralResponseCoordinates? = null
}
