/*
 * Wraps a current-service reply; isSuccess checks only that data is non-null and ignores error.
 */
package com.sysania.domain.api.shotl.responses.CurrentService

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

class ResponseCurrentService {
    val isSuccess : Boolean
        get() = data != null

    var data : ResponseCurrentServiceData? = null
    private set

    var error : ShotlNewAPIError? = null
    private set
}
