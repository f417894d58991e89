package com.sysania.domain.api.shotl.responses.PrebookingMyBookings

/**
 * Fare of a booking, in [currency] units (ISO 4217 code).
 */
class ResponsePrebookingMyBookingsBookingPrice {
    var amount: Float? = null
        private set
    var currency: String? = null
        private set
}
