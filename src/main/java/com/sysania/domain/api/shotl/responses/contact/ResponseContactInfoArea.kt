package com.sysania.domain.api.shotl.responses.contact

/**
 * How to reach the operator of one area; [contact_times] is a free text.
 */
class ResponseContactInfoArea {
    var area_name: String? = null
        private set
    var phone: String? = null
        private set
    var email: String? = null
        private set
    var external_info_url: String? = null
        private set
    var contact_times: String? = null
        private set
}
