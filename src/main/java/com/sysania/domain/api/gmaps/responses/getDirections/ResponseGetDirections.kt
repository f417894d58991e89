package com.sysania.domain.api.gmaps.responses.getDirections

/**
 * The part of a Directions answer the app reads: per route its legs with their duration, and the
 * route's outline as an encoded polyline.
 */
class ResponseGetDirections {
    var status: String? = null
        private set
    var routes: List<Route>? = null
        private set

    /**
     * The request found a route ("OK"); any other status carries no route.
     */
    val isSuccess: Boolean
        get() = status == "OK"

    /**
     * One way from origin to destination.
     */
    class Route {
        var legs: List<Leg>? = null
            private set
        var overview_polyline: Polyline? = null
            private set
    }

    /**
     * The way between two consecutive points of a route.
     */
    class Leg {
        var duration: Duration? = null
            private set
    }

    /**
     * [value] in seconds; [text] as written for people, e.g. "5 mins".
     */
    class Duration {
        var value: Long? = null
            private set
        var text: String? = null
            private set
    }

    /**
     * [points] in the encoded polyline format.
     */
    class Polyline {
        var points: String? = null
            private set
    }
}
