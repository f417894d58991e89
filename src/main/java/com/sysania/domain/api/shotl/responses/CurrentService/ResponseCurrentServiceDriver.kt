/*
 * Holds a driver's name and car details, each nullable and read-only outside the class.
 */
package com.sysania.domain.api.shotl.responses.CurrentService

class ResponseCurrentServiceDriver {
    var name: String? = null
        private set
    var car_id: String? = null
        private set
    var car_model: String? = null
        private set
}
