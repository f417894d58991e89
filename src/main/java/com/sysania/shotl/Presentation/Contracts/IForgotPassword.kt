package com.sysania.shotl.Presentation.Contracts

/**
 * First step of a forgotten password: the username (e-mail) the code is sent for.
 */
interface IForgotPassword {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun sendUsername(username: String)
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
    }
}
