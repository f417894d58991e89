package com.sysania.domain.api.shotl.responses.Profile

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to a profile update. It carries nothing but the error of a refused call.
 */
class ResponseProfile {
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
