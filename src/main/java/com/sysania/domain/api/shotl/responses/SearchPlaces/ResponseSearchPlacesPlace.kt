package com.sysania.domain.api.shotl.responses.SearchPlaces

import com.sysania.domain.api.shotl.responses.Location.GeneralResponseAddressCoordinates

/**
 * One search result; [id] is set for favourites and stops.
 */
class ResponseSearchPlacesPlace {
    var id: String? = null
        private set
    var name: String? = null
        private set
    var address: String? = null
        private set
    var location: GeneralResponseAddressCoordinates? = null
        private set
}
