/*
 * Assembles an area registration payload from a LatLng and seven client strings, keeping the point
 * and the strings as two private nested objects.
 */
package com.sysania.domain.api.shotl.bodies.RegisterArea

import com.sysania.domain.api.shotl.bodies.GeneralBodyCoordinates
import com.google.android.gms.maps.model.LatLng

class BodyRegisterAreaData(
    coordinates: LatLng,
    version: String,
    compilation:String,
    device_os_version:String,
    device_model:String,
    device_manufacturer:String,
    device_id:String,
    device_name:String
) {
    private val location = GeneralBodyCoordinates(coordinates)
    /**
     * The strings are passed through in constructor order, so swapping any two of them here would
     * put their values under the wrong fields.
     */
    private val client_details = BodyRegisterAreaClientDetails(
        version,
        compilation,
        device_os_version,
        device_model,
        device_manufacturer,
        device_id,
        device_name
    )
}
