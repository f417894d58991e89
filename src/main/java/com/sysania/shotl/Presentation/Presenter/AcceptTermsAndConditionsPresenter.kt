/*
 * Drives the accept-terms screen. acceptTerms shows the progress bar and asks the terms use case
 * to save, with this presenter as the callback. A successful save records acceptance in the
 * profile use case and opens the main screen. Error code NG0002 starts a login, and when that
 * login succeeds the user is stored and the save is tried again. Every other error code shows the
 * server message. Login failures go to the loading screen and transport errors go to the error
 * screen. View and base are nullable and cleared in detachView, so any callback that arrives after
 * detach does nothing.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.SaveTerms.ResponseSaveTerms
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IAcceptTermsAndConditions
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.usecases.device_app.IUCNewTermsAndConditions
import com.sysania.usecases.device_app.UCTermsAndConditions
import com.sysania.usecases.user_profile.CallbackProfile
import com.sysania.usecases.user_profile.IProfileUseCase
import com.sysania.usecases.user_profile.ProfileUseCase
import com.sysania.usecases.user_profile.UCLogin

class AcceptTermsAndConditionsPresenter : IAcceptTermsAndConditions.Presenter, ShotlCallbacks.SaveTerms, ShotlCallbacks.Login, CallbackProfile {

    private val TAG = AcceptTermsAndConditionsPresenter::class.java.simpleName

    // Setup
    private var view: IAcceptTermsAndConditions.View? = null
    private var base: IBase? = null

    // Use cases
    private val ucTermsAndConditions: IUCNewTermsAndConditions = UCTermsAndConditions()
    /**
     * The profile use case is built with this presenter as its CallbackProfile when the presenter
     * is constructed.
     */
    private val ucProfile: IProfileUseCase = ProfileUseCase(this)

    ///////////////////////
    //////// Setup ////////
    ///////////////////////

    override fun attachView(base: IBase, view: IAcceptTermsAndConditions.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    override fun acceptTerms() {
        view?.showProgressBar()
        // The progress bar stays visible until onSaveTermsSuccess or onSaveTermsError hides it.
        ucTermsAndConditions.saveTerms(this)
    }

    override fun getUrlEnvironment(): String {
        return UCLogin.getEnvironment()
    }

    override fun onSaveTermsSuccess(responseSaveTerms: ResponseSaveTerms) {
        view?.hideProgressBar()
        if (responseSaveTerms.isSuccess) {
            // Acceptance is recorded before navigating, so the main screen sees the updated
            // profile.
            ucProfile.acceptNewTermsAndConditions()
            base?.goToMain()
        } else {
            // If error is null, the code is null and falls into the else branch, which shows a
            // snackbar with a null message.
            val errorCode = responseSaveTerms.error?.code
            val errorMessage = responseSaveTerms.error?.message
            // Only NG0002 acts differently. All the other listed codes, and any unknown code, show
            // the server message in a snackbar.
            when(errorCode) {
                "NG0001" -> base?.showSnackbar(errorMessage)
                "NG0002" -> UCLogin.login(this)
                "NG0005" -> base?.showSnackbar(errorMessage)
                "GE0000" -> base?.showSnackbar(errorMessage)
                else -> base?.showSnackbar(errorMessage)
            }
        }
    }

    /**
     * A failed call, as opposed to an unsuccessful response, sends the user to the generic error
     * screen.
     */
    override fun onSaveTermsError() {
        view?.hideProgressBar()
        base?.goToError()
    }
    /**
     * A successful login stores the user, then retries saving terms with this presenter as the
     * callback. If isSuccess is false, the user goes to the loading screen, as on a login error.
     */
    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if (responseLogin.isSuccess) {
            val user = UserMapper.transform(responseLogin)
            UCLogin.storeUser(user)
            ucTermsAndConditions.saveTerms(this)
        } else base?.goToLoading()
    }
    /**
     * Login errors and an empty user both send the user to the loading screen, not the error
     * screen.
     */
    override fun onLoginError() {
        base?.goToLoading()
    }
    override fun onLoginUserEmpty() {
        base?.goToLoading()
    }
}
