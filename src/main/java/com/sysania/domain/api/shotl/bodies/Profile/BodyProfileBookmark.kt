/*
 * Builds a bookmark payload that pairs a private name with a LatLng wrapped as
 * GeneralBodyCoordinates.
 */
package com.sysania.domain.api.shotl.bodies.Profile

import com.sysania.domain.api.shotl.bodies.GeneralBodyCoordinates
import com.google.android.gms.maps.model.LatLng

class BodyProfileBookmark(
    private val name : String,
    latLng: LatLng
) {
    private val geo = GeneralBodyCoordinates(latLng)
}
