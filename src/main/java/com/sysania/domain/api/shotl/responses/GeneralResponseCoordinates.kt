/*
 * Pairs a coordinate array with a type string for use in responses.
 */
package com.sysania.domain.api.shotl.responses

class GeneralResponseCoordinates {
    val coordinates: Array<Double>? = null
    var type: String? = null
        private set
}
