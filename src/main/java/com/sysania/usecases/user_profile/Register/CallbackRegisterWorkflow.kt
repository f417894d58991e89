package com.sysania.usecases.user_profile.Register

import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.ShotlLocation

/**
 * What [UCRegisterWorkflow] asks of the sign-up screen: the server step of a screen whose answer
 * the server must check, the SIM's phone number, and the message for an answer that is not valid.
 */
interface CallbackRegisterWorkflow {

    fun area(currentLocation: ShotlLocation, modelRegister: ModelRegister)

    fun invitationCode(token: String, invitationCode: String)

    fun phoneNumber(token: String, phoneNumber: String, countryCode: String, language: String, hashSMSCode: String)

    fun resendPhoneNumber(token: String, phoneNumber: String, countryCode: String, language: String, hashSMSCode: String)

    fun smsCode(token: String, smsCode: String)

    fun email(token: String, email: String)

    fun password(token: String, password: String)

    fun save(modelRegister: ModelRegister)

    /** The phone number read from the SIM, null when it cannot be read. */
    fun getPhoneFromSIM(): String?

    /** An answer is not valid; [msg] is a message code such as "INVALID_FIELD" or "AGE_NOT_ENOUGHT". */
    fun showError(msg: String?)
}
