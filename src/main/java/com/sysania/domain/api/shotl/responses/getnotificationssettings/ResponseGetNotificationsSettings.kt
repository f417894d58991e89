package com.sysania.domain.api.shotl.responses.getnotificationssettings

/**
 * The six kinds of push notification and whether each is on; the same keys as the update call.
 */
class ResponseGetNotificationsSettings {
    var im_here: Boolean? = null
        private set
    var no_show: Boolean? = null
        private set
    var schedule_ride_reminder: Boolean? = null
        private set
    var schedule_ride_last_reminder: Boolean? = null
        private set
    var general_and_news: Boolean? = null
        private set
    var alerts_and_incidences: Boolean? = null
        private set
}
