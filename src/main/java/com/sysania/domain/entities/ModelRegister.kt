/*
 * Collects a sign-up flow's answers as mutable fields, from phone and SMS code to profile, consent
 * flags and favourite places. Every field starts null, false or zero except allowNotifications,
 * which starts true.
 */
package com.sysania.domain.entities

class ModelRegister {

    private val TAG: String = ModelRegister::class.java.simpleName

    var phoneWithCountryCode: String? = null

    var countryCode: String? = null

    var veteran = false

    var etny: Etny? = null

    var policyEtnyAccepted = false

    var termsAccepteds = false

    var language: String? = null

    var username: String? = null

    var allowNotifications = true

    var wheelchair = false

    var birthdate: String? = null

    var gender: Gender? = null

    var email: String? = null

    var password: String? = null

    var password2: String? = null

    var idNumber: String? = null

    var favorite1: ShotlLocation? = null

    var favorite2: ShotlLocation? = null

    var currentLocation: ShotlLocation? = null

    var token: String? = null

    var smsCode: String? = null

    var minAge: Int? = null

    var invitationCode: String? = null

    var phoneFromSIM: String? = null

    var emailFromGoogle: String? = null

    var policyAccepted = false

    var percentageScreen = 0

    var birthdateTimestamp: Long? = null

    /**
     * Each constant carries an explicit integer code in type, here 0 to 2 in declaration order.
     */
    enum class Gender(val type: Int) {
        MALE(0),
        FEMALE(1),
        OTHER(2)
    }

    enum class Etny(val type: Int) {
        /**
         * Unlike Gender, OTHER takes code 0 here, and the codes run to 7.
         */
        OTHER(0),
        WHITE_CAUCASIAN(1),
        HISPANIC(2),
        AFRICAN_AMERICAN(3),
        NATIVE_AMERICAN(4),
        ASIAN_AMERICAN(5),
        PACIFIC_ISLANDER_AMERICAN(6),
        MIXED_RACE(7)
    }

}
