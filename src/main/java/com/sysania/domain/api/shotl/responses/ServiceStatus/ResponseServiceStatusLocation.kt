package com.sysania.domain.api.shotl.responses.ServiceStatus

import com.sysania.domain.api.shotl.responses.GeneralResponseCoordinates

/**
 * addr, geo and station are each nullable on their own, so any one can be missing.
 */
class ResponseServiceStatusLocation {
    var addr: String? = null
        private set
    var geo: GeneralResponseCoordinates? = null
        private set
    var station: String? = null
        private set
}
