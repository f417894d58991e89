/*
 * One stop of an area, filled from a response; each field stays null when the response leaves it
 * out.
 */
package com.sysania.domain.api.shotl.responses.Area

import com.sysania.domain.api.shotl.responses.GeneralResponseCoordinates

/**
 * One stop of the area.
 */
class ResponseAreaPlaces {
    var id: String? = null
        private set
    var name: String? = null
        private set
    var location: GeneralResponseCoordinates? = null
        private set
}
