package com.sysania.shotl.Presentation.Contracts

/**
 * Second step of a forgotten password: the code received by SMS.
 */
interface IInsertCode {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun setValidationToken(validationToken: String)
        fun setUsernameToRequestNewCode(username: String)
        fun requestNewCode()
        fun sendCode(code: String)
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
    }
}
