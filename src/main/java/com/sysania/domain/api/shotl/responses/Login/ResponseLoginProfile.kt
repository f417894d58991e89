package com.sysania.domain.api.shotl.responses.Login

/**
 * The profile part of a login answer; [payments] tells whether card payments are on for the user.
 */
class ResponseLoginProfile {
    var fullname: String? = null
        private set
    var email: String? = null
        private set
    var phone: String? = null
        private set
    var avatar: ResponseLoginAvatar? = null
        private set
    var wheelchair: Boolean? = null
        private set
    var payments: Boolean? = null
        private set
}
