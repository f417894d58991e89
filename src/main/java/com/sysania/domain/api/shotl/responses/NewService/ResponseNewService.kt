package com.sysania.domain.api.shotl.responses.NewService

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to asking for a ride: the pending ride in [data], or the error of a refused request.
 * [data] is a val so that mappers can rely on it after a null check.
 */
class ResponseNewService {
    val data: ResponseNewServiceData? = null
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = data != null
}
