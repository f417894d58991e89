package com.sysania.domain.api.shotl.responses.FavoritesEdit

import com.sysania.domain.api.shotl.responses.ShotlNewAPIError

/**
 * Answer to editing a favourite place: a plain [success] flag, with the error when it is false.
 */
class ResponseFavoritesEdit {
    var success: Boolean = false
        private set
    var error: ShotlNewAPIError? = null
        private set
}
