package com.sysania.domain.api.shotl.responses.SaveTerms

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to accepting the current terms and conditions. It carries nothing but the error of a refused call.
 */
class ResponseSaveTerms {
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
