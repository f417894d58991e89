package com.sysania.domain.api.shotl.responses.areaconfig

/**
 * Configuration of the area [area_id]: the ride options it offers, its payments set-up and the
 * code of its ride survey.
 */
class ResponseAreaConfig {
    var area_id: String? = null
        private set
    var service: ResponseAreaConfigService? = null
        private set
    var payments: ResponseAreaConfigPayments? = null
        private set
    var typeform_area_code: String? = null
        private set
}
