/*
 * Pairs a session string with a LatLng that is wrapped as a point-type GeneralBodyCoordinates.
 */
package com.sysania.domain.api.shotl.bodies.Area

import com.sysania.domain.api.shotl.bodies.GeneralBodyCoordinates
import com.google.android.gms.maps.model.LatLng

class BodyAreaData(private val session: String, latLng: LatLng) {

    private val location = GeneralBodyCoordinates(latLng)

}
