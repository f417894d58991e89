package com.sysania.usecases.rides

import com.sysania.domain.entities.Prebooking

interface MyBookingsCallback {

    fun showProgressBar()

    fun hideProgressBar()

    fun goToLoading()

    fun goToError()

    fun showPrebookings(prebookings: List<Prebooking>)

    fun showToast(msg: String)

    /**
     * The prebooking may be null, so implementations must cope with a missing item.
     */
    fun removePrebookingUI(prebooking: Prebooking?)

    fun showSnackbar(msg: String)

}
