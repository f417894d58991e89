package com.sysania.domain.entities

import java.io.Serializable

/**
 * One entry of the vehicle's timeline during a ride.
 */
class Stop : Serializable {
    var action: ACTION = ACTION.OTHER
    var addr: String? = null
    var passengers_pickups: Int = 0
    var passengers_dropoffs: Int = 0
    /**
     * Planned time at the stop, epoch seconds.
     */
    var stopHour: Long = 0

    /**
     * What the stop is for the user: their pickup, their dropoff, a driver break, a shift change
     * or someone else's stop.
     */
    enum class ACTION {
        PICKUP_HERE,
        DROPOFF_HERE,
        BREAK,
        SHIFT_CHANGE,
        OTHER
    }
}
