package com.sysania.domain.api.shotl.responses.PrebookingTimeRanges

/**
 * A span of pickup times, as seconds of the day.
 */
class ResponsePrebookingTimeRangesTimeRange {
    var start: Long? = null
        private set
    var end: Long? = null
        private set
}
