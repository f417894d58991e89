package com.sysania.domain.entities

/**
 * The signed-in user's profile, as given at login and then kept on the device.
 */
class Profile {
    var fullname: String? = null
    /**
     * Also the login name.
     */
    var email: String? = null
    var phone: String? = null
    var avatar_url: String? = null
    /**
     * Whether the current terms and conditions are accepted.
     */
    var termsAccepteds: Boolean? = null
    /**
     * Whether accepting the new terms may be put off ("later").
     */
    var canAcceptLaterTerms: Boolean? = null
    var wheelchair: Boolean = false
    var paymentsEnabled: Boolean? = null
    /**
     * Local midnight (epoch seconds) of the day "later" was last pressed on the new terms.
     */
    var lastDayLaterButtonClicked: Long? = null
}
