/*
 * Combines an address string with a point-typed coordinate value built from a LatLng.
 */
package com.sysania.domain.api.shotl.bodies.NewService

import com.sysania.domain.api.shotl.bodies.GeneralBodyCoordinates
import com.google.android.gms.maps.model.LatLng

class BodyNewServiceMarkPoint(latLng: LatLng, private val addr: String) {

    private val geo = GeneralBodyCoordinates(latLng)

}
