package com.sysania.usecases.user_profile.Register

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.RegisterArea.ResponseRegisterArea
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.entities.FormType
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.ShotlLocation

/**
 * Sends the sign-up steps to the server and reports each outcome to [callback]. A refused step
 * shows the server's message; a step that could not be sent shows the generic error.
 */
class RegisterUseCase(private val callback: CallbackRegisterUseCase) : IRegisterUseCase,
        ShotlCallbacks.Register.Area, ShotlCallbacks.Register.InvitationCode, ShotlCallbacks.Register.PhoneNumber,
        ShotlCallbacks.Register.SMSCode, ShotlCallbacks.Register.Email, ShotlCallbacks.Register.Password,
        ShotlCallbacks.Register.Save {

    private val TAG = RegisterUseCase::class.java.simpleName

    private val userRepository = DependencyProviderData.provideUserRepository()

    override fun area(currentLocation: ShotlLocation) {
        userRepository.registerArea(currentLocation, this)
    }

    /**
     * The form's screens, by name, in the server's order. The location screen, which asked for
     * them, is not shown again, and names this app does not know are left out.
     */
    override fun onRegisterAreaSuccess(responseRegisterArea: ResponseRegisterArea) {
        val formViews = responseRegisterArea.forms.orEmpty()
                .mapNotNull { name -> FormType.values().firstOrNull { it.name == name } }
                .filter { it != FormType.GPS_LOCATION }
        callback.registerAreaSuccessfully(responseRegisterArea.token, responseRegisterArea.min_age, formViews)
    }

    override fun onRegisterAreaError(responseError: ShotlNewAPIError) {
        callback.showError(responseError.message)
        callback.registerAreaError()
    }

    override fun onRegisterAreaFail() {
        callback.showError(null)
        callback.registerAreaError()
    }

    override fun invitationCode(token: String, invitationCode: String) {
        userRepository.registerInvitationCode(token, invitationCode, this)
    }

    override fun onRegisterInvitationCodeSuccess() = callback.nextScreen()

    override fun onRegisterInvitationCodeError(responseError: ShotlNewAPIError) = callback.showError(responseError.message)

    override fun onRegisterInvitationCodeFail() = callback.showError(null)

    override fun phoneNumber(token: String, phoneNumber: String, countryCode: String, language: String, hashSMSCode: String) {
        userRepository.registerPhoneNumber(token, phoneNumber, countryCode, language, hashSMSCode, STEP_FIRST_CODE, this)
    }

    override fun resendPhoneNumber(token: String, phoneNumber: String, countryCode: String, language: String, hashSMSCode: String) {
        userRepository.registerPhoneNumber(token, phoneNumber, countryCode, language, hashSMSCode, STEP_NEW_CODE, this)
    }

    /** A first code opens the code screen; a new one is only announced. */
    override fun onRegisterPhoneNumberSuccess(step: Int) {
        if (step == STEP_NEW_CODE) callback.phoneNumberResent() else callback.nextScreen()
    }

    override fun onRegisterPhoneNumberError(responseError: ShotlNewAPIError) = callback.showError(responseError.message)

    override fun onRegisterPhoneNumberFail() = callback.showError(null)

    override fun smsCode(token: String, smsCode: String) {
        userRepository.registerSMSCode(token, smsCode, this)
    }

    override fun onRegisterSMSCodeSuccess() = callback.nextScreen()

    override fun onRegisterSMSCodeError(responseError: ShotlNewAPIError) = callback.showError(responseError.message)

    override fun onRegisterSMSCodeFail() = callback.showError(null)

    override fun email(token: String, email: String) {
        userRepository.registerEmail(token, email, this)
    }

    override fun onRegisterEmailSuccess() = callback.nextScreen()

    override fun onRegisterEmailError(responseError: ShotlNewAPIError) = callback.showError(responseError.message)

    override fun onRegisterEmailFail() = callback.showError(null)

    override fun password(token: String, password: String) {
        userRepository.registerPassword(token, password, this)
    }

    override fun onRegisterPasswordSuccess() = callback.nextScreen()

    override fun onRegisterPasswordError(responseError: ShotlNewAPIError) = callback.showError(responseError.message)

    override fun onRegisterPasswordFail() = callback.showError(null)

    /**
     * Answers the form did not ask for are sent empty: "" for texts, 0 for the birth date, -1 for
     * the gender. The ethnic group is only sent with the user's consent to its processing;
     * otherwise "other" is sent.
     */
    override fun save(modelRegister: ModelRegister) {
        val countryCode = modelRegister.countryCode ?: ""
        val ethnicGroup = if (modelRegister.policyEtnyAccepted) modelRegister.etny ?: ModelRegister.Etny.OTHER
                          else ModelRegister.Etny.OTHER
        userRepository.registerSave(
                modelRegister.token ?: "",
                (modelRegister.phoneWithCountryCode ?: "").removePrefix(countryCode),
                countryCode,
                modelRegister.language ?: Info.Internationalization().language,
                modelRegister.email ?: "",
                modelRegister.password ?: "",
                modelRegister.username ?: "",
                modelRegister.wheelchair,
                modelRegister.gender?.type ?: -1,
                modelRegister.birthdateTimestamp ?: 0L,
                ethnicGroup.type,
                modelRegister.veteran,
                modelRegister.idNumber ?: "",
                this)
    }

    override fun onRegisterSaveSuccess() = callback.registerSuccessfully()

    override fun onRegisterSaveError(responseError: ShotlNewAPIError) = callback.showError(responseError.message)

    override fun onRegisterSaveFail() = callback.showError(null)

    companion object {
        /** `step` of a first code sent to a phone number, and of a new code. */
        private const val STEP_FIRST_CODE = 1
        private const val STEP_NEW_CODE = 2
    }
}
