/*
 * Describes a mark point by address, station and coordinates; geo is a val, so it has no setter at
 * all.
 */
package com.sysania.domain.api.shotl.responses.NewService

import com.sysania.domain.api.shotl.responses.GeneralResponseCoordinates

class ResponseNewServiceMarkPoint {
    var addr: String? = null
        private set
    val geo: GeneralResponseCoordinates? = null
    var station: String? = null
        private set
}
