/*
 * Carries the session, country, timezone, date string, device id and area id used to request
 * prebooking time ranges, plus start and end converted to GeneralBodyAddress.
 */
package com.sysania.domain.api.shotl.bodies.PrebookingTimeRanges

import com.sysania.domain.api.shotl.bodies.Location.GeneralBodyAddress
import com.sysania.domain.entities.ShotlLocation

class BodyPrebookingTimeRanges(
    private val session: String,
    private val country: String,
    private val timezone: String,
    private val date: String,
    start: ShotlLocation,
    end: ShotlLocation,
    private val device_id: String,
    private val area_id: String
) {

    /**
     * These initializers read the same-named constructor parameters, not these properties.
     */
    private val start = GeneralBodyAddress(start)
    private val end = GeneralBodyAddress(end)

}
