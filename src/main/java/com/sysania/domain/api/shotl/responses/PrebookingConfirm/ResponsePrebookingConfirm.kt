package com.sysania.domain.api.shotl.responses.PrebookingConfirm

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to confirming the offers of the cart. It carries nothing but the error of a refused call.
 */
class ResponsePrebookingConfirm {
    var error: ShotlNewAPIError? = null
        private set

    val isSuccess: Boolean
        get() = error == null
}
