/*
 * Carries the result of creating a prebooking: the bookings, start and end addresses, a
 * confirmation time and an optional error.
 */
package com.sysania.domain.api.shotl.responses.PrebookingNew

import com.sysania.domain.api.shotl.responses.Location.GeneralResponseAddress
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

class ResponsePrebookingNew {
    var bookings: List<ResponsePrebookingNewBookings>? = null
        private set

    var start: GeneralResponseAddress? = null
        private set

    var end: GeneralResponseAddress? = null
        private set

    var confirmation_time: Int? = null
        private set

    var error: ShotlNewAPIError? = null
        private set

    /**
     * True whenever error is null, even if bookings and both addresses are also null.
     */
    val isSuccess: Boolean
        get() = error == null
}
