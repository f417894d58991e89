package com.sysania.shotl.Presentation.Contracts

/**
 * Last step of a forgotten password: the new password, twice.
 */
interface IResetPassword {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun setValidationToken(validationToken: String)
        fun sendNewPassword(newPassword1: String, newPassword2: String)
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
        fun openDialogSuccessfully()
    }
}
