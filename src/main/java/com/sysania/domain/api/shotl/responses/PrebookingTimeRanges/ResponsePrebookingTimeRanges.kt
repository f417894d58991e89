package com.sysania.domain.api.shotl.responses.PrebookingTimeRanges

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * The pickup times that can be booked on a day; none when the day cannot be booked.
 */
class ResponsePrebookingTimeRanges {
    var time_ranges: List<ResponsePrebookingTimeRangesTimeRange>? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
