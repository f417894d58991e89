package com.sysania.domain.api.shotl.responses.FavoritesDelete

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to deleting a favourite place: a plain [success] flag, with the error when it is false.
 */
class ResponseFavoritesDelete {
    var success: Boolean = false
        private set
    var error: ShotlNewAPIError? = null
        private set
}
