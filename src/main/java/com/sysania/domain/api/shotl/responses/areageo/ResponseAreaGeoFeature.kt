package com.sysania.domain.api.shotl.responses.areageo

import com.google.gson.JsonObject

/**
 * One area: its id, its [properties] and its outline. [geometry] is kept as raw JSON
 * (`{"type":"Polygon","coordinates":[[[lat,lng],…]]}`) and parsed by the mapper.
 */
class ResponseAreaGeoFeature {
    var id: String? = null
        private set
    var properties: ResponseAreaGeoProperties? = null
        private set
    var geometry: JsonObject? = null
        private set
}
