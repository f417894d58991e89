/*
 * A read-only record of one booking. Each property has either no setter or a private one, so
 * outside code can only read it. Any non-default value has to be written by reflection after
 * construction.
 */
package com.sysania.domain.api.shotl.responses.PrebookingMyBookings

import com.sysania.domain.api.shotl.responses.Location.GeneralResponseAddress

class ResponsePrebookingMyBookingsBooking {
    /**
     * This is a val with an empty-string default, so an unfilled id reads as empty rather than
     * null.
     */
    val id: String = ""
    var area_name: String? = null
        private set
    var start: GeneralResponseAddress? = null
        private set
    var end: GeneralResponseAddress? = null
        private set
    var timezone: String? = null
        private set
    var passengers: Int = 0
        private set
    var wheelchair: Boolean = false
        private set
    var datetime_offered: Long = 0
        private set
    var price: ResponsePrebookingMyBookingsBookingPrice? = null
        private set
    var ride_id: String? = null
        private set
    var payment_status: String? = null
        private set
    var area_payments_configuration: ResponsePrebookingMyBookingsBookingPayments? = null
        private set
}
