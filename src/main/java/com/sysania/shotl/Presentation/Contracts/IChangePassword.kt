package com.sysania.shotl.Presentation.Contracts

/**
 * Change of the signed-in user's password.
 */
interface IChangePassword {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        /**
         * Checks the new password and its repetition before sending; a failed check is shown as a
         * snackbar key ("PASSWORD_INVALID", "PASSWORDS_NOT_MATCH").
         */
        fun changePassword(oldPassword: String, newPassword1: String, newPassword2: String)
    }

    interface View {

        fun openDialogSuccessfully()
        fun showProgressBar()
        fun hideProgressBar()
    }
}
