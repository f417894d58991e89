package com.sysania.domain.api.shotl.responses.ReasonCancel

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to sending why a ride was cancelled. It carries nothing but the error of a refused call.
 */
class ResponseReasonCancel {
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
