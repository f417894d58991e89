package com.sysania.domain.api.shotl.responses.Login

/**
 * The session, push token and profile of the user, the terms flags, and whether a newer app build
 * ([version_available]) is out.
 */
class ResponseLoginData {
    var session: String? = null
        private set
    var push_token: String? = null
        private set
    var profile: ResponseLoginProfile? = null
        private set
    var terms_accepted: Boolean? = null
        private set
    var can_accept_later_terms: Boolean? = null
        private set
    var new_version_available: Boolean = false
        private set
    var version_available: Int = 0
        private set
}
