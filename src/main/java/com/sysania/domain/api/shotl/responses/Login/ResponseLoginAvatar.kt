package com.sysania.domain.api.shotl.responses.Login

/**
 * Where the user's picture can be loaded from.
 */
class ResponseLoginAvatar {
    var avatar_url: String? = null
        private set
}
