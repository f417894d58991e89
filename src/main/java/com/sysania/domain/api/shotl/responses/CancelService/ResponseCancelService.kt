/*
 * The answer to cancelling a ride: a status text and an optional error.
 */
package com.sysania.domain.api.shotl.responses.CancelService

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * A cancel ends with status "OK".
 */
class ResponseCancelService {
    var status: String? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    /**
     * True whenever error is null; status is not consulted.
     */
    val isSuccess: Boolean
        get() = error == null
}
