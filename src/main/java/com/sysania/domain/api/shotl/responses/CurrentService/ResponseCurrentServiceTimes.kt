/*
 * Groups service timing values: eta, etd and timestamp as Long, and stb as Int.
 */
package com.sysania.domain.api.shotl.responses.CurrentService

class ResponseCurrentServiceTimes {
    var eta: Long = 0
        private set
    var etd: Long = 0
        private set
    var stb: Int = 0
        private set
    var timestamp: Long = 0
        private set

}
