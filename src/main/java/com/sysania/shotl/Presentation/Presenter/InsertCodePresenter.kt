package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IInsertCode
import com.sysania.usecases.user_profile.CallbackForgotPasswordUseCase
import com.sysania.usecases.user_profile.ForgotPasswordUseCase
import com.sysania.usecases.user_profile.IForgotPasswordUseCase

class InsertCodePresenter: IInsertCode.Presenter, CallbackForgotPasswordUseCase.ForgotPassword.InsertCode{

    private val TAG = InsertCodePresenter::class.java.simpleName

    /**
     * Vars Dependecys
     */
    private var base: IBase? = null
    private var view: IInsertCode.View? = null
    /**
     * This instance is separate from the one in ForgotPasswordPresenter. The token and username
     * must be set through the setters below before requestNewCode or the callbacks read them.
     */
    private val ucForgotPassword: IForgotPasswordUseCase = ForgotPasswordUseCase(this)

    /**
     * Attach Detach Methods
     */
    override fun attachView(base: IBase, view: IInsertCode.View) {
        this.base  = base
        this.view  = view
    }
    override fun detachView() {
        this.base = null
        this.view = null
    }
    /**
     * Main Methods
     */
    override fun setValidationToken(validationToken: String){
        //seteamos el validationToken que llegó del callback del ForgotPassword
        ucForgotPassword.validationToken = validationToken
    }
    override fun setUsernameToRequestNewCode(username: String) {
        //en caso de que se tenga que solicitar otro codigo necesitamos el username
        ucForgotPassword.username = username
    }
    override fun requestNewCode() {
        //show pd
        view?.showProgressBar()

        // Uses the username set earlier. On success only the progress bar is hidden, so the user
        // stays on this screen.
        ucForgotPassword.forgotPassword()
    }
    override fun sendCode(code: String) {
        //show pd
        view?.showProgressBar()

        ucForgotPassword.sendSMSCode(code)
    }

    /**
     * Callback Methods
     */
    override fun codeInsertedSent() {
        //hide progress bar
        view?.hideProgressBar()

        // The token is read from the use case when the callback runs.
        base?.goToResetPassword(ucForgotPassword.validationToken)
    }
    override fun forgotPasswordSuccess() {
        //hide progress bar
        view?.hideProgressBar()
    }

    override fun showError(msg: String?) {
        //hide progress bar
        view?.hideProgressBar()

        base?.showSnackbar(msg)
    }
}
