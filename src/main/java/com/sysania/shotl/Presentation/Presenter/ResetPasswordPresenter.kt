/*
 * Handles setting a new password during a password reset. The two entries are checked locally
 * through checkPasswords, and the password is only sent when the result is "OK". Any other result
 * string is shown to the user as a snackbar. The answer comes back through passwordReset or
 * showError, and both hide the progress bar.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IResetPassword
import com.sysania.usecases.user_profile.CallbackForgotPasswordUseCase
import com.sysania.usecases.user_profile.ForgotPasswordUseCase

class ResetPasswordPresenter : IResetPassword.Presenter, CallbackForgotPasswordUseCase.ResetPassword {

    private val TAG: String = ResetPasswordPresenter::class.java.simpleName

    private var view: IResetPassword.View? = null
    private var base: IBase? = null

    private val ucForgotPassword: ForgotPasswordUseCase = ForgotPasswordUseCase(this)

    override fun attachView(base: IBase, view: IResetPassword.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    override fun setValidationToken(validationToken: String) {
        // The token is stored on the use case that sendNewPassword later goes through.
        ucForgotPassword.validationToken = validationToken
    }

    override fun sendNewPassword(newPassword1: String, newPassword2: String) {

        val result = ucForgotPassword.checkPasswords(newPassword1, newPassword2)

        // checkPasswords returns either "OK" or the message to display. The progress bar is only
        // shown when a request actually goes out.
        if (result == "OK") {

            view?.showProgressBar()
            // Only the first entry is sent, because the check has already compared both.
            ucForgotPassword.sendNewPassword(newPassword1)

        } else {

            base?.showSnackbar(result)
        }
    }

    override fun passwordReset() {

        view?.hideProgressBar()
        view?.openDialogSuccessfully()
    }

    override fun showError(msg: String?) {

        view?.hideProgressBar()
        base?.showSnackbar(msg)
    }
}
