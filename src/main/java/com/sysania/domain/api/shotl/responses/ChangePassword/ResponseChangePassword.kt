package com.sysania.domain.api.shotl.responses.ChangePassword

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to a password change. The old session ends with it; [session] is the new one.
 */
class ResponseChangePassword {
    var session: String? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
