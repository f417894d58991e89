package com.sysania.usecases.user_profile

/**
 * What [ForgotPasswordUseCase] reports to the three screens of a password reset. Each screen's
 * presenter implements the nested interface of its step, which the use case casts it to.
 */
interface CallbackForgotPasswordUseCase {

    /** A refused or failed step; null when the server gave no message. */
    fun showError(msg: String?)

    /** The e-mail step: a code was sent by SMS. */
    interface ForgotPassword : CallbackForgotPasswordUseCase {
        fun forgotPasswordSuccess()

        /** The code step, which can also ask for a new code (and so gets [forgotPasswordSuccess]). */
        interface InsertCode : ForgotPassword {
            fun codeInsertedSent()
        }
    }

    /** The new-password step. */
    interface ResetPassword : CallbackForgotPasswordUseCase {
        fun passwordReset()
    }
}
