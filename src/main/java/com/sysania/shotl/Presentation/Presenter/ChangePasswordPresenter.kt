/*
 * changePassword checks the three fields through the profile use case, keeps the old and new
 * password, shows progress and starts the change. The use case answers through passwordChanged,
 * showError or invalidSession. invalidSession starts UCLogin.login with this presenter as the
 * callback. A successful login stores the user and repeats the change with the kept passwords. A
 * failed login ends on the loading screen or on an error.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IChangePassword
import com.sysania.usecases.user_profile.CallbackProfile
import com.sysania.usecases.user_profile.IProfileUseCase
import com.sysania.usecases.user_profile.ProfileUseCase
import com.sysania.usecases.user_profile.UCLogin

/**
 * Changes the signed-in user's password. The use case stores the new password and session; on an
 * expired session the presenter logs in again and repeats the change.
 */
class ChangePasswordPresenter : IChangePassword.Presenter, CallbackProfile.ChangePassword, ShotlCallbacks.Login {

    private val TAG = ChangePasswordPresenter::class.java.simpleName

    private var base: IBase? = null
    private var view: IChangePassword.View? = null

    /**
     * Receives this presenter, which implements CallbackProfile.ChangePassword and so gets the use
     * case's answers.
     */
    private val ucProfile: IProfileUseCase = ProfileUseCase(this)

    /**
     * Kept for the repeat after a re-login.
     */
    private var oldPassword: String = ""
    private var newPassword: String = ""

    override fun attachView(base: IBase, view: IChangePassword.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        base = null
        view = null
    }

    /**
     * checkPasswords returns "OK" or the snackbar key of what is wrong.
     */
    override fun changePassword(oldPassword: String, newPassword1: String, newPassword2: String) {
        val result = ucProfile.checkPasswords(oldPassword, newPassword1, newPassword2)
        if (result == "OK") {
            // The pair is stored only after the check passes, so a rejected attempt never replaces
            // what a later re-login repeats.
            this.oldPassword = oldPassword
            this.newPassword = newPassword1
            view?.showProgressBar()
            ucProfile.changePassword(oldPassword, newPassword1)
        } else {
            base?.showSnackbar(result)
        }
    }

    override fun passwordChanged() {
        view?.hideProgressBar()
        view?.openDialogSuccessfully()
    }

    override fun showError(msg: String?) {
        view?.hideProgressBar()
        base?.showSnackbar(msg)
    }

    /**
     * The progress bar is left showing while the login runs again. Only the repeated change or a
     * failed login hides it.
     */
    override fun invalidSession() {
        UCLogin.login(this)
    }

    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if (responseLogin.isSuccess) {
            UCLogin.storeUser(UserMapper.transform(responseLogin))
            ucProfile.changePassword(oldPassword, newPassword)
        } else {
            view?.hideProgressBar()
            // The NG0033 error code leads to the mandatory-update screen. Any other failed login
            // shows its message in a snackbar.
            if (responseLogin.error?.code == "NG0033") base?.showNewVersionMandatory()
            else base?.showSnackbar(responseLogin.error?.message)
        }
    }

    /**
     * Without a login the change cannot be repeated, so both failure callbacks send the user to
     * the loading screen.
     */
    override fun onLoginError() {
        base?.goToLoading()
    }

    override fun onLoginUserEmpty() {
        base?.goToLoading()
    }
}
