package com.sysania.domain.api.shotl.responses.CheckResetPassword

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * The code is right when status is "OK".
 */
class ResponseCheckResetPassword {
    var status: String? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
