/*
 * Models a favorite within login data (id, name, address and coordinates), in the same shape as
 * ResponseFavoritesGet.
 */
package com.sysania.domain.api.shotl.responses.Login

import com.sysania.domain.api.shotl.responses.Location.GeneralResponseAddressCoordinates

class ResponseLoginFavorites {
    var address: String? = null
        private set
    var id: String? = null
        private set
    var location: GeneralResponseAddressCoordinates? = null
        private set
    var name: String? = null
        private set
}
