/*
 * Wraps a service status reply as data plus an optional error.
 */
package com.sysania.domain.api.shotl.responses.ServiceStatus

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

class ResponseServiceStatus {
    val data: ResponseServiceStatusData? = null

    var error: ShotlNewAPIError? = null
        private set

    /**
     * Success depends on data alone, so a reply carrying both data and error still counts as
     * success.
     */
    val isSuccess: Boolean
        get() = data != null
}
