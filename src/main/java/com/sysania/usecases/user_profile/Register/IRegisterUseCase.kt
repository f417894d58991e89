package com.sysania.usecases.user_profile.Register

import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.ShotlLocation

/**
 * The server steps of a sign-up. Every step after [area] carries the registration token that
 * [area] obtained; results go to [CallbackRegisterUseCase].
 */
interface IRegisterUseCase {

    /** Starts a sign-up in the area around [currentLocation]. */
    fun area(currentLocation: ShotlLocation)

    fun invitationCode(token: String, invitationCode: String)

    /**
     * Sends a code by SMS to [phoneNumber] (national number) with [countryCode]; [hashSMSCode] is
     * put in the message so that the phone hands it to the app.
     */
    fun phoneNumber(token: String, phoneNumber: String, countryCode: String, language: String, hashSMSCode: String)

    /** As [phoneNumber], for a new code. */
    fun resendPhoneNumber(token: String, phoneNumber: String, countryCode: String, language: String, hashSMSCode: String)

    fun smsCode(token: String, smsCode: String)

    fun email(token: String, email: String)

    fun password(token: String, password: String)

    /** Creates the account from the answers in [modelRegister]. */
    fun save(modelRegister: ModelRegister)
}
