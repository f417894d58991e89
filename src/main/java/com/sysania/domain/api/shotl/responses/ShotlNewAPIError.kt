package com.sysania.domain.api.shotl.responses

/**
 * An error the server answers with: a code such as "NG0002" (invalid session) and a message that
 * can be shown to the user.
 */
class ShotlNewAPIError {
    var code: String? = null
        private set
    var message: String? = null
        private set
}
