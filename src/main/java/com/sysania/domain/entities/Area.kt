package com.sysania.domain.entities

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

/**
 * A service area: its outline, centre and timezone from the geo call, its [config] and its stops
 * ([bases]) from their own calls, plus the drawing state the map keeps on it.
 */
class Area : Serializable {
    var id: String? = null
    var name: String? = null
    var center: ShotlLocation? = null
    /**
     * IANA id of the area's timezone; dates of the area are shown and parsed in it.
     */
    var timezone: String? = null
    /**
     * Whether the stops of the area are drawn on the map.
     */
    var showStops: Boolean = false
    var config: AreaConfig? = null
    var bases: List<Place> = ArrayList()
    /**
     * Outline points in order, kept as ShotlLocation so the area stays Serializable.
     */
    var outline: List<ShotlLocation> = ArrayList()

    /**
     * Within the near threshold of the camera.
     */
    var near: Boolean = false
    var polygonPrinted: Boolean = false
    var centerPinPrinted: Boolean = false
    /**
     * Metres from the user to [center], stored by the last nearest-area search.
     */
    var distanceFromUserLocation: Float = 0f

    /**
     * The outline as map points, for drawing and for point-in-polygon tests.
     */
    val polygon: List<LatLng>
        get() = outline.map { it.locationLatLng }
}
