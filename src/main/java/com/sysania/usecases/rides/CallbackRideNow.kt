/*
 * Presenter callbacks for requesting, cancelling and confirming a ride: shared progress, error and
 * session hooks, plus one sub-interface per operation with its own outcomes.
 */
package com.sysania.usecases.rides

interface CallbackRideNow {

    fun showProgressBar()

    fun hideProgressBar()

    fun goToError()

    fun showError(msg: String?)

    fun invalidSession()

    interface New: CallbackRideNow {

        fun showShotlNotPossible(msg: String?)

        fun showShotlNotPossibleOutOfSchedule(msg: String?)

        fun showShotlNotPossibleServiceUnavailable(msg: String?)

        fun showServiceAlreadyInProgress()

        fun rideNowRequested()

    }

    interface Cancel: CallbackRideNow {

        fun serviceCancelled()

    }

    /**
     * Confirm repeats the showShotlNotPossible signal from New alongside its confirmed and
     * not-confirmed outcomes.
     */
    interface Confirm: CallbackRideNow {

        fun serviceNotConfirmed()

        fun showShotlNotPossible(msg: String?)

        fun serviceConfirmed()

    }

}
