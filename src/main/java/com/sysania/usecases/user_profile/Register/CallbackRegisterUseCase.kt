package com.sysania.usecases.user_profile.Register

import com.sysania.domain.entities.FormType

/**
 * What [RegisterUseCase] reports to the sign-up screen after each server step.
 */
interface CallbackRegisterUseCase {

    /** A step was refused or failed; null when there is no message to show. */
    fun showError(msg: String?)

    /** The step was accepted: go on to the next screen. */
    fun nextScreen()

    /** A new SMS code was sent. */
    fun phoneNumberResent()

    /**
     * The sign-up started in the user's area: [token] goes with every later step, [minAge] is the
     * area's minimum age (if any), and [formViews] are the screens still to show, in order.
     */
    fun registerAreaSuccessfully(token: String?, minAge: Int?, formViews: List<FormType>)

    /** No sign-up can start where the user is (or the server could not be reached). */
    fun registerAreaError()

    /** The account was created. */
    fun registerSuccessfully()
}
