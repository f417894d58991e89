package com.sysania.domain.api.shotl.responses.PrebookingNew

import com.sysania.domain.api.shotl.responses.PrebookingTimeRanges.ResponsePrebookingTimeRangesTimeRange
import com.sysania.domain.api.shotl.responses.Price.ResponsePrice

/**
 * The offer for one requested booking: the pickup and dropoff times offered (epoch seconds),
 * whether it is [available] at all, and its price. [id] names the offer when confirming it.
 */
class ResponsePrebookingNewBookings {
    val id: String = ""
    var time_range_requested: ResponsePrebookingTimeRangesTimeRange? = null
        private set
    var time_offered: Long? = null
        private set
    var predicted_dropoff_time: Long? = null
        private set
    var available: Boolean = false
        private set
    var price: ResponsePrice? = null
        private set
}
