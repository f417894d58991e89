package com.sysania.domain.api.shotl.responses.ResetPassword

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to starting a password reset; the code goes out by SMS and `data.validation_token` names
 * the reset in the next steps.
 */
class ResponseResetPassword {
    var data: ResponseResetPasswordData? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
