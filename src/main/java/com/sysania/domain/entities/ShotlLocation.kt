package com.sysania.domain.entities

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

/**
 * A point on the map: coordinates, the address shown for it and, for pickup and dropoff points,
 * the stop (station) the server placed it at. Coordinates are kept as plain numbers so the object
 * stays Serializable inside Intents.
 */
class ShotlLocation() : Serializable {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var addr: String? = null
    var station: String? = null

    constructor(latitude: Double, longitude: Double) : this() {
        this.latitude = latitude
        this.longitude = longitude
    }

    constructor(latLng: LatLng, addr: String?) : this(latLng.latitude, latLng.longitude) {
        this.addr = addr
    }

    /**
     * The point as a map LatLng, built on each read (LatLng itself is not Serializable).
     */
    val locationLatLng: LatLng
        get() = LatLng(latitude, longitude)
}
