/*
 * Models one favorite with id, name, address text and latitude/longitude, all nullable and
 * settable only inside the class.
 */
package com.sysania.domain.api.shotl.responses.FavoritesGet

import com.sysania.domain.api.shotl.responses.Location.GeneralResponseAddressCoordinates

class ResponseFavoritesGet {
    var address: String? = null
        private set
    var id: String? = null
        private set
    var location: GeneralResponseAddressCoordinates? = null
        private set
    var name: String? = null
        private set
}
