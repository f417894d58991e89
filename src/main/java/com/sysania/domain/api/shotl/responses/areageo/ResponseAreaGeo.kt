package com.sysania.domain.api.shotl.responses.areageo

/**
 * Every area the user can ride in, as a feature collection: one feature per area. Unlike GeoJSON,
 * positions are [latitude, longitude], as everywhere in this API.
 */
class ResponseAreaGeo {
    var type: String? = null
        private set
    var features: List<ResponseAreaGeoFeature>? = null
        private set
}
