package com.sysania.domain.api.shotl.responses.Area

/**
 * How to reach the operator of the area; [contact_times] is a free text.
 */
class ResponseAreaContactInfo {
    var phone: String? = null
        private set
    var email: String? = null
        private set
    var external_info_url: String? = null
        private set
    var contact_times: String? = null
        private set
}
