/*
 * Flattens a ShotlLocation into an address string, which is empty when addr is null, plus plain
 * latitude and longitude values.
 */
package com.sysania.domain.api.shotl.bodies.Location

import com.sysania.domain.entities.ShotlLocation

class GeneralBodyAddress(location: ShotlLocation) {

    private val address = location.addr ?: ""
    private val coordinates = GeneralBodyAddressCoordinates(location.latitude, location.longitude)

}
