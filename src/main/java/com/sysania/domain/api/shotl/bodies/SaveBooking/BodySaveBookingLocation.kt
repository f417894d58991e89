/*
 * Holds a booking location as wrapped coordinates plus an address that may be null.
 */
package com.sysania.domain.api.shotl.bodies.SaveBooking

import com.sysania.domain.api.shotl.bodies.GeneralBodyCoordinates
import com.google.android.gms.maps.model.LatLng

class BodySaveBookingLocation(
    latLng: LatLng,
    private val addr: String?
) {
    private val geo = GeneralBodyCoordinates(latLng)
}
