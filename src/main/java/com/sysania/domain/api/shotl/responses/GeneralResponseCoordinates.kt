package com.sysania.domain.api.shotl.responses

class GeneralResponseCoordinates {
    /**
     * Array length is never checked here, so guard before indexing.
     */
    var coordinates: Array<Double>? = null
        private set
    var type: String? = null
        private set
}
