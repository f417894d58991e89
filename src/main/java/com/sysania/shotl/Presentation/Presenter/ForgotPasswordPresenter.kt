/*
 * Drives the forgot-password request screen. sendUsername shows the view's progress bar, stores
 * the username on the use case and starts the request. The use case answers through
 * forgotPasswordSuccess or showError, and both hide the progress bar. On success, base is asked to
 * open the code-entry step with the use case's validationToken and the stored username. Since base
 * and view are nullable, callbacks that arrive after detachView do nothing.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IForgotPassword
import com.sysania.usecases.user_profile.CallbackForgotPasswordUseCase
import com.sysania.usecases.user_profile.ForgotPasswordUseCase
import com.sysania.usecases.user_profile.IForgotPasswordUseCase

class ForgotPasswordPresenter: IForgotPassword.Presenter, CallbackForgotPasswordUseCase.ForgotPassword{

    private val TAG = ForgotPasswordPresenter::class.java.simpleName

    /**
     * Vars Dependecys
     */
    private var base: IBase? = null
    private var view: IForgotPassword.View? = null
    /**
     * The use case is built with this presenter as its callback, so its results come back to the
     * callback methods below.
     */
    private val ucForgotPassword: IForgotPasswordUseCase = ForgotPasswordUseCase(this)

    /**
     * Attach Detach Methods
     */
    override fun attachView(base: IBase, view: IForgotPassword.View) {
        this.base = base
        this.view = view
    }
    override fun detachView() {
        this.base = null
        this.view = null
    }
    /**
     * Main Methods
     */
    override fun sendUsername(username: String) {
        //show pd
        view?.showProgressBar()

        //send data to use case    for send username
        ucForgotPassword.username = username
        // The username must be set before forgotPassword runs, because forgotPasswordSuccess later
        // reads it back from the use case.
        ucForgotPassword.forgotPassword()
    }

    /**
     * Callback Methods
     */
    override fun forgotPasswordSuccess() {
        //hide pd
        view?.hideProgressBar()

        //go to insert code
        base?.goToInsertCode(ucForgotPassword.validationToken, ucForgotPassword.username)
    }

    /**
     * A null msg is passed on to showSnackbar unchanged.
     */
    override fun showError(msg: String?) {
        //hide pd
        view?.hideProgressBar()

        //show snack
        base?.showSnackbar(msg)
    }
}
