package com.sysania.domain.api.shotl.responses.FavoritesCreate

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to creating a favourite place: a plain [success] flag, with the error when it is false.
 */
class ResponseFavoritesCreate {
    var success: Boolean = false
        private set
    var error: ShotlNewAPIError? = null
        private set
}
