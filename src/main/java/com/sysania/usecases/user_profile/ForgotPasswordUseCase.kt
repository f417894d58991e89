/*
 * Drives password recovery in three server round trips: request a reset for the stored username,
 * check the SMS code, then save the new password. The reset reply supplies a validation token that
 * the later two requests send back. So setUsername and a successful forgotPassword must come
 * before sendSMSCode and sendNewPassword. Each reply handler reports to the presenter, casting it
 * to that step's sub-interface, and every failure ends in showError.
 */
package com.sysania.usecases.user_profile

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.CheckResetPassword.ResponseCheckResetPassword
import com.sysania.domain.api.shotl.responses.ResetPassword.ResponseResetPassword
import com.sysania.domain.api.shotl.responses.SaveResetPassword.ResponseSaveResetPassword
import com.sysania.utils.AppSignatureHelper
import com.sysania.utils.Config
import com.sysania.utils.Validations

class ForgotPasswordUseCase(private val presenter: CallbackForgotPasswordUseCase) : IForgotPasswordUseCase, ShotlCallbacks.ResetPassword, ShotlCallbacks.ResetPasswordCheck, ShotlCallbacks.ResetPasswordSave {

    /**
     * lateinit: reading it, or calling sendSMSCode or sendNewPassword, before a token is set
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var validationToken: String
    private lateinit var username: String
    private val userRepository = DependencyProviderData.provideUserRepository()

    /**
     * The empty checks run first, so ("", "x") gives PASSWORD_INVALID and ("a", "b") gives
     * PASSWORDS_NOT_MATCH.
     */
    override fun checkPasswords(newPassword1: String, newPassword2: String): String {
        if (Validations.isEmpty(newPassword1) || Validations.isEmpty(newPassword2))
            return "PASSWORD_INVALID"
        if (!Validations.isEqual(newPassword1, newPassword2))
            return "PASSWORDS_NOT_MATCH"

        return "OK"
    }

    override fun setValidationToken(validationToken: String) {
        this.validationToken = validationToken

    }

    override fun getValidationToken(): String {
        return this.validationToken
    }

    override fun setUsername(username: String) {
        this.username = username

    }

    override fun getUsername(): String {
        return this.username
    }

    override fun forgotPassword() {
        // Needs a non-null Config.context and at least one app signature; otherwise the !! or the
        // [0] index throws.
        val appSignatureHelper = AppSignatureHelper(Config.context!!)

        userRepository.resetPassword(username, appSignatureHelper.appSignatures[0], this)
    }


    override fun onResetPasswordSuccess(responseResetPassword: ResponseResetPassword) {
        if (responseResetPassword.isSuccess) {
            // A success reply that carries no token is shown as an error with no message.
            responseResetPassword.data?.validation_token?.let {
                setValidationToken(it)
                (presenter as CallbackForgotPasswordUseCase.ForgotPassword).forgotPasswordSuccess()
            } ?: presenter.showError(null)
        } else {
            presenter.showError(responseResetPassword.error?.message)
        }
    }

    /**
     * A transport failure carries no message, so null is passed.
     */
    override fun onResetPasswordError() {
        presenter.showError(null)
    }

    //Insert SMS Code
    override fun sendSMSCode(code: String) {
        userRepository.resetPasswordCheck(validationToken, code, this)
    }

    override fun onResetPasswordCheckSuccess(responseCheckResetPassword: ResponseCheckResetPassword) {
        // Both the isSuccess flag and status "OK" are required, and the presenter must implement
        // ForgotPassword.InsertCode or the cast throws ClassCastException.
        if (responseCheckResetPassword.isSuccess && responseCheckResetPassword.status == "OK") {
            (presenter as CallbackForgotPasswordUseCase.ForgotPassword.InsertCode).codeInsertedSent()
        } else {
            presenter.showError(responseCheckResetPassword.error?.message)
        }
    }

    override fun onResetPasswordCheckError() {
        presenter.showError(null)
    }

    override fun sendNewPassword(newPassword: String) {
        userRepository.resetPasswordSave(validationToken, newPassword, this)
    }

    override fun onResetPasswordSaveSuccess(responseResetPasswordSave: ResponseSaveResetPassword) {
        if (responseResetPasswordSave.isSuccess && responseResetPasswordSave.status == "OK") {
            (presenter as CallbackForgotPasswordUseCase.ResetPassword).passwordReset()
        } else {
            presenter.showError(responseResetPasswordSave.error?.message)
        }
    }

    override fun onResetPasswordSaveError() {
        presenter.showError(null)
    }
}
