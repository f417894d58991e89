package com.sysania.domain.api.shotl.responses.ConfirmService

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to confirming a requested ride. It carries nothing but the error of a refused call.
 */
class ResponseConfirmService {
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
