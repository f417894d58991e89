/*
 * The user's bookings list, or the error of a refused request.
 */
package com.sysania.domain.api.shotl.responses.PrebookingMyBookings

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * The user's future bookings.
 */
class ResponsePrebookingMyBookings {
    var bookings: List<ResponsePrebookingMyBookingsBooking>? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    /**
     * True whenever no error came, even if bookings is null or empty, so callers still check the
     * list.
     */
    val isSuccess: Boolean
        get() = error == null
}
