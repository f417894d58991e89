/*
 * Wraps one ShotlLocation as a GeneralBodyAddress, which holds its address and plain coordinates
 * under the private property geo.
 */
package com.sysania.domain.api.shotl.bodies.PrebookingTimeRanges

import com.sysania.domain.api.shotl.bodies.Location.GeneralBodyAddress
import com.sysania.domain.entities.ShotlLocation

class BodyPrebookingTimeRangesLocation(address: ShotlLocation) {

    private val geo = GeneralBodyAddress(address)

}
