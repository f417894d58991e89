package com.sysania.domain.entities

/**
 * The signed-in user: API session, push token and profile.
 */
class User {
    var session: String? = null
    var push_token: String? = null
    var profile: Profile? = null
}
