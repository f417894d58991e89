/*
 * Callbacks for the cancel-reason flow: proceed after confirmation, or show a snackbar message.
 */
package com.sysania.usecases.rides

interface IReasonsCancelCallback {

    fun goToConfirmedCanceledReason()

    fun showSnackbar(msg: String?)

}
