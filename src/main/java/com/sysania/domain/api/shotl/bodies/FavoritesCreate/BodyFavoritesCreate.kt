/*
 * Builds favourite-creation data from a ShotlLocation. The session and name pass through
 * unchanged, while the location's address, latitude and longitude are copied out.
 */
package com.sysania.domain.api.shotl.bodies.FavoritesCreate

import com.sysania.domain.api.shotl.bodies.Location.GeneralBodyAddressCoordinates
import com.sysania.domain.entities.ShotlLocation

class BodyFavoritesCreate(
    private val session: String,
    private val name: String,
    location: ShotlLocation
) {

    /**
     * A null addr becomes an empty string, so address is never null.
     */
    private val address = location.addr ?: ""
    private val coordinates = GeneralBodyAddressCoordinates(location.latitude, location.longitude)

}
