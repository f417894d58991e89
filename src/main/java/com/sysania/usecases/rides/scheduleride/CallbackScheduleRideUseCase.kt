/*
 * Defines the callback contract the schedule-ride use case reports through. The outer interface
 * holds the shared progress, snackbar and error hooks. Each nested interface extends it with the
 * results of one step: requesting, adding to the cart or confirming prebookings.
 */
package com.sysania.usecases.rides.scheduleride

import com.sysania.domain.entities.PrebookingDay
import com.sysania.domain.entities.Service

/**
 * Callbacks through which the schedule-ride use case reports its results.
 */
interface CallbackScheduleRideUseCase  {
    fun showSnackbar(msg: String?)
    fun showProgressBar()
    fun hideProgressBar()
    fun goToError()

    interface IRequestPrebookingsCallback : CallbackScheduleRideUseCase {
        fun prebookingsRequestedsSuccessfully(service: Service, shoppingCart: ShoppingCartPrebooking)
    }

    interface IAddPrebookingCallback : CallbackScheduleRideUseCase {
        fun prebookingAddedToCartSuccessfully(
            service: Service,
            shoppingCart: ShoppingCartPrebooking
        )

        fun showPrebookingNotAvailable()
        fun showErrorMsg()
        fun printHours(prebookingDayMarked: PrebookingDay)
    }

    interface IConfirmPrebookingCallback : CallbackScheduleRideUseCase {
        fun prebookingsConfirmedsSuccessfully()
    }
}
