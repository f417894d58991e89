package com.sysania.domain.api.shotl.responses.Login

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to a login: the session and profile in [data], or the error of a refused login.
 */
class ResponseLogin {
    var data: ResponseLoginData? = null
        private set
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = data != null
}
