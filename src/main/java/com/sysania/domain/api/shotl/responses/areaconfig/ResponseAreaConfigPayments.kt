package com.sysania.domain.api.shotl.responses.areaconfig

import com.sysania.domain.api.shotl.responses.Price.ResponsePrice

/**
 * Whether the area takes card payments, whether paying on board is allowed, and the fare.
 */
class ResponseAreaConfigPayments {
    var active: Boolean? = null
        private set
    var enable_in_vehicle: Boolean? = null
        private set
    var price: ResponsePrice? = null
        private set
}
