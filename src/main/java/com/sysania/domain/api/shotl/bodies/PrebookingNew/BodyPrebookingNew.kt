/*
 * Assembles a prebooking from the session, two route endpoints, passenger and device details, and
 * a list of Prebooking entries. The endpoints become GeneralBodyAddress values. The init block
 * turns each booking's requested pickup timestamp into a separate date string and time string.
 */
package com.sysania.domain.api.shotl.bodies.PrebookingNew

import com.sysania.domain.api.shotl.bodies.Location.GeneralBodyAddress
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.ShotlLocation
import com.sysania.utils.DateConverter

class BodyPrebookingNew(
    private val session: String,
    start: ShotlLocation,
    end: ShotlLocation,
    private val passengers: Int,
    private val wheelchair: Boolean,
    private val country: String,
    private val device_id: String,
    private val timezone: String,
    bookings: List<Prebooking>,
    private val area_id: String
) {

    /**
     * These initializers read the start and end constructor parameters, which the same-named
     * properties replace with GeneralBodyAddress values.
     */
    private val start = GeneralBodyAddress(start)
    private val end = GeneralBodyAddress(end)

    private val bookings: List<BodyPrebookingNewBookings>

    /**
     * Each booking yields exactly one entry, in list order. An empty list gives an empty bookings
     * list.
     */
    init {
        val newBookings = ArrayList<BodyPrebookingNewBookings>()
        bookings.forEach {
            // Both calls pass the same timestamp and a null timezone. yyyyMMdd gives an
            // eight-digit day, and HH:mm gives a 24-hour time.
            val date =
                DateConverter.getDateByTimestampAndFormatAndTimezone(
                    it.pickupTimeRequested,
                    "yyyyMMdd",
                    null
                )
            val time =
                DateConverter.getDateByTimestampAndFormatAndTimezone(
                    it.pickupTimeRequested,
                    "HH:mm",
                    null
                )
            // Every entry carries the fixed PICKUP_AT tag.
            newBookings.add(BodyPrebookingNewBookings(date, time, "PICKUP_AT"))
        }

        // The val has no initializer, so it must be assigned here, exactly once.
        this.bookings = newBookings
    }

}
