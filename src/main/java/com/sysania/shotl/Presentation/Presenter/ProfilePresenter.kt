/*
 * Runs the profile screen: showing and updating the profile, the wheelchair setting and logout.
 * Profile work goes through ProfileUseCase, and login and logout go through UCLogin, with this
 * presenter as the callback each time. Every logout outcome deletes the stored user and goes to
 * login, except a logout error with code NG0002. In that case the presenter logs in, stores the
 * new user and calls logout again. Each failure on that path also deletes the user and goes to
 * login. No retry count is kept, so every NG0002 answer starts another login and logout round.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.Logout.ResponseLogout
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.entities.Profile
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IProfile
import com.sysania.usecases.user_profile.CallbackProfile
import com.sysania.usecases.user_profile.IProfileUseCase
import com.sysania.usecases.user_profile.ProfileUseCase
import com.sysania.usecases.user_profile.UCLogin

class ProfilePresenter : IProfile.Presenter, CallbackProfile.Wheelchair, CallbackProfile.Update,
        ShotlCallbacks.Logout, ShotlCallbacks.Login {

    private var base: IBase? = null
    private var view: IProfile.View? = null

    private val TAG = ProfilePresenter::class.java.simpleName

    /**
     * Created with this presenter as its callback, so profile results can come back through its
     * CallbackProfile methods.
     */
    private val ucProfile: IProfileUseCase = ProfileUseCase(
            this
    )

    override fun attachView(base: IBase, view: IProfile.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        base = null
        view = null
    }

    /**
     * Also called from onLoginSuccess, to retry the logout after logging in again.
     */
    override fun logout() {
        UCLogin.logout(this)
    }

    override fun onLogoutSuccess(responseLogout: ResponseLogout) {
        if (responseLogout.isSuccess) {
            UCLogin.deleteUser()
            base?.goToLogin()
        } else {
            // error may be null. In that case errorCode is null and the else branch ends the
            // session.
            val errorCode = responseLogout.error?.code

            // Invalid session: log in again and retry the logout
            if (errorCode == "NG0002") {
                invalidSession()
            } else {
                UCLogin.deleteUser()
                base?.goToLogin()
            }
        }
    }

    override fun onLogoutError() {
        UCLogin.deleteUser()
        base?.goToLogin()
    }

    /**
     * May be null. It is read from the use case on every call.
     */
    override fun getProfile(): Profile? {
        return ucProfile.profile
    }

    override fun updateProfile(fullName: String, email: String) {
        // The progress bar shown here is hidden by profileUpdated or showError.
        view?.showProgressBar()
        ucProfile.updateProfile(fullName, email)
    }

    override fun setInitWheelchair(wheelchairActivated: Boolean) {
        view?.setInitWheelchair(wheelchairActivated)
    }

    /**
     * Returns nothing. The view changes only if the use case calls setInitWheelchair.
     */
    override fun checkActivationWheelchairByProfile() {
        ucProfile.checkActivationWheelchairByProfile()
    }

    override fun setWheelchair(checked: Boolean) {
        ucProfile.updateWheelchair(checked)
    }

    override fun profileUpdated() {
        view?.hideProgressBar()
        view?.showPopupSuccessfully()
    }

    override fun showError(msg: String?) {
        view?.hideProgressBar()
        base?.showSnackbar(msg)
    }

    /**
     * Starts a login with this presenter as the callback, so the answer lands in onLoginSuccess,
     * onLoginError or onLoginUserEmpty.
     */
    private fun invalidSession() {
        UCLogin.login(this)
    }

    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if (responseLogin.isSuccess) {
            // The new session is stored so that the retried logout uses it.
            UCLogin.storeUser(UserMapper.transform(responseLogin))
            logout()
        } else {
            // A failed login during the retry ends the session locally, the same as a failed
            // logout.
            UCLogin.deleteUser()
            base?.goToLogin()
        }
    }

    override fun onLoginError() {
        UCLogin.deleteUser()
        base?.goToLogin()
    }

    /**
     * An empty user gets the same treatment as a failed login: the session ends locally and the
     * user goes to login.
     */
    override fun onLoginUserEmpty() {
        UCLogin.deleteUser()
        base?.goToLogin()
    }

}
