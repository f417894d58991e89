package com.sysania.domain.api.shotl.responses.CheckService

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Whether the user has a ride in progress: its id in `data.service`, empty or missing when none.
 */
class ResponseCheckService {
    var data: ResponseCheckServiceData? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
