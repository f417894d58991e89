package com.sysania.domain.api.shotl.responses.SearchPlaces

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * What matches a search text: the user's favourites, stops and addresses.
 */
class ResponseSearchPlaces {
    var favorites: List<ResponseSearchPlacesPlace>? = null
        private set
    var stops: List<ResponseSearchPlacesPlace>? = null
        private set
    var places: List<ResponseSearchPlacesPlace>? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
