package com.sysania.domain.api.shotl.responses.Logout

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to signing out. It carries nothing but the error of a refused call.
 */
class ResponseLogout {
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
