/*
 * Holds latitude and longitude, both 0.0 until set and read-only from outside.
 */
package com.sysania.domain.api.shotl.responses.Location

class GeneralResponseAddressCoordinates {
    var latitude: Double = 0.0
        private set
    var longitude: Double = 0.0
        private set

}
