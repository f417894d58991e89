/*
 * Presenter callbacks for the prebookings list: loading, error and progress states, displaying the
 * list, short messages, and removing a cancelled entry.
 */
package com.sysania.usecases.rides

import com.sysania.domain.entities.Prebooking

interface MyBookingsCallback {

    fun showProgressBar()

    fun hideProgressBar()

    fun goToLoading()

    fun goToError()

    fun showPrebookings(prebookings: List<Prebooking>)

    fun showToast(msg: String?)

    /**
     * The prebooking whose cancel the server confirmed.
     */
    fun removePrebookingUI(prebooking: Prebooking)

    fun showSnackbar(msg: String?)

}
