package com.sysania.domain.api.shotl.responses.areageo

/**
 * Name, IANA timezone and centre ([latitude, longitude]) of an area, and whether its stops are
 * drawn on the map.
 */
class ResponseAreaGeoProperties {
    var name: String? = null
        private set
    var timezone: String? = null
        private set
    var show_stops: Boolean? = null
        private set
    var center: Array<Double>? = null
        private set
}
