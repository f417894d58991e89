package com.sysania.domain.api.shotl.responses.getnotifications

/**
 * One message of the inbox; [day] is epoch seconds.
 */
class ResponseGetNotifications {
    var id: String? = null
        private set
    var day: Long? = null
        private set
    var title: String? = null
        private set
    var description: String? = null
        private set
    var link: String? = null
        private set
    var read: Boolean? = null
        private set
}
