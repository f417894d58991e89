package com.sysania.domain.api.shotl.responses.PrebookingMyBookings

/**
 * Payments set-up of the booking's area: whether payments are on and whether paying on board is
 * allowed.
 */
class ResponsePrebookingMyBookingsBookingPayments {
    var active: Boolean? = null
        private set
    var enable_in_vehicle: Boolean? = null
        private set
}
