/*
 * Couples an address string with nullable latitude/longitude coordinates.
 */
package com.sysania.domain.api.shotl.responses.Location

class GeneralResponseAddress {
    var address: String? = null
        private set
    var coordinates: GeneralResponseAddressCoordinates? = null
        private set

}
