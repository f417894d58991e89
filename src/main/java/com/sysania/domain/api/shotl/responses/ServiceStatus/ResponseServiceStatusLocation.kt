/*
 * Names a stop by address text, station and coordinates; each of the three may be null
 * independently.
 */
package com.sysania.domain.api.shotl.responses.ServiceStatus

import com.sysania.domain.api.shotl.responses.GeneralResponseCoordinates

class ResponseServiceStatusLocation {
    var addr: String? = null
        private set
    val geo: GeneralResponseCoordinates? = null
    var station: String? = null
        private set
}
