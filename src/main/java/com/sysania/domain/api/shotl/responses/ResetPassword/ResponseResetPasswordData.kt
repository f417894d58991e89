package com.sysania.domain.api.shotl.responses.ResetPassword

/**
 * Token that names the reset in the code check and the new-password steps.
 */
class ResponseResetPasswordData {
    var validation_token: String? = null
        private set
}
