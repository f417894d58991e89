/*
 * Describes one past ride: id, area, endpoints, date, duration, price and timezone; the private
 * setters allow no changes from outside.
 */
package com.sysania.domain.api.shotl.responses.History

class ResponseHistoryService {
    var area_name: String? = null
        private set
    var date: Long = 0
        private set
    var duration: Int = 0
        private set
    var from: String? = null
        private set
    var price: ResponseHistoryServicePrice? = null
        private set
    var ride_id: String? = null
        private set
    var timezone: String? = null
        private set
    var to: String? = null
        private set
}
