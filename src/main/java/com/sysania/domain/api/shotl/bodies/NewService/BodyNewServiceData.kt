/*
 * Gathers the data for a new service. Session, passenger count, device id, wheelchair flag and
 * area id pass through unchanged, while three ShotlLocations are reshaped.
 */
package com.sysania.domain.api.shotl.bodies.NewService

import com.sysania.domain.api.shotl.bodies.GeneralBodyCoordinates
import com.sysania.domain.entities.ShotlLocation

class BodyNewServiceData(
    private val session: String,
    private val passengers: Int,
    startPoint: ShotlLocation,
    endPoint: ShotlLocation,
    clientPoint: ShotlLocation,
    private val device_id: String,
    private val wheelchair: Boolean,
    private val area_id: String
) {

    /**
     * Start and end keep their address, with a null addr turned into an empty string. The client
     * point keeps only its coordinates.
     */
    private val start = BodyNewServiceMarkPoint(startPoint.locationLatLng, startPoint.addr ?: "")
    private val end = BodyNewServiceMarkPoint(endPoint.locationLatLng, endPoint.addr ?: "")
    private val geo = GeneralBodyCoordinates(clientPoint.locationLatLng)

}
