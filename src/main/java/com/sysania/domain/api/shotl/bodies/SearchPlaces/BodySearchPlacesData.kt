/*
 * Carries a place search's session and text, with a location that can be left out.
 */
package com.sysania.domain.api.shotl.bodies.SearchPlaces

import com.sysania.domain.api.shotl.bodies.GeneralBodyCoordinates
import com.google.android.gms.maps.model.LatLng

class BodySearchPlacesData(
    private var session : String,
    private var text : String
) {
    /**
     * Stays null unless the three-argument constructor supplies a LatLng.
     */
    private var location : GeneralBodyCoordinates? = null

    constructor(session: String, text: String, latLng: LatLng) : this(session,text) {
        location = GeneralBodyCoordinates(latLng)
    }
}
