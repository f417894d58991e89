/*
 * Describes a service location by address, coordinates and station, any of which may be null.
 */
package com.sysania.domain.api.shotl.responses.CurrentService

import com.sysania.domain.api.shotl.responses.GeneralResponseCoordinates

class ResponseCurrentServiceLocation {
    var addr: String? = null
        private set
    var geo: GeneralResponseCoordinates? = null
        private set
    var station: String? = null
        private set
}
