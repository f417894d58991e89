package com.sysania.domain.api.shotl.responses.SaveResetPassword

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * The new password is set when status is "OK".
 */
class ResponseSaveResetPassword {
    var status: String? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
