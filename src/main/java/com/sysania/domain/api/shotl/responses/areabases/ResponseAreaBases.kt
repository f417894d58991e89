package com.sysania.domain.api.shotl.responses.areabases

import com.sysania.domain.api.shotl.responses.GeneralResponseCoordinates

/**
 * One stop (base) of the area [area_id]; a stop with [enabled] false cannot be chosen.
 */
class ResponseAreaBases {
    var id: String? = null
        private set
    var name: String? = null
        private set
    var area_id: String? = null
        private set
    var location: GeneralResponseCoordinates? = null
        private set
    var enabled: Boolean? = null
        private set
}
