/*
 * Turns a LatLng into a "Point"-typed value with a two-element coordinate array.
 */
package com.sysania.domain.api.shotl.bodies

import com.google.android.gms.maps.model.LatLng

class GeneralBodyCoordinates(coordinates: LatLng) {

    private val type = "Point"
    /**
     * The order is latitude, then longitude: LatLng(41.4, 2.1) gives [41.4, 2.1].
     */
    private val coordinates = arrayOf(coordinates.latitude, coordinates.longitude)

}
