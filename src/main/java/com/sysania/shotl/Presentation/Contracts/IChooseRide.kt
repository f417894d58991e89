package com.sysania.shotl.Presentation.Contracts

import android.content.Context
import com.sysania.domain.entities.Price
import com.sysania.domain.entities.Service

/**
 * Ride options before requesting: passengers, wheelchair, how to pay, ride now or schedule.
 */
interface IChooseRide {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun saveNewServiceFromIntent(newServiceFromIntent: Service)
        fun getService(): Service
        fun isScheduleEnabled(): Boolean
        fun isRideNowEnabled(): Boolean
        /**
         * cardId is the card chosen on the cards screen; null when paying on board or when the
         * area has no payments.
         */
        fun rideNow(cardId: String? = null)
        fun printWheelchairByArea()
        fun updateWheelchairService(wheelchairActivated: Boolean)
        fun updatePassengersService(newPassengers: Int)
        /**
         * Asks the server whether the ride can be served before the user is sent to choose a card.
         */
        fun checkServiceAvailabilityToInitPaymentFlow(context: Context)
        fun isPaymentsEnabled(): Boolean
        fun getPrice(): Price?
        fun payLaterAllowed(): Boolean
        fun updatePayLaterService(payLaterActivated: Boolean)
        fun scheduleRide()
        /**
         * Opens the ride already in progress, from the "ride in progress" popup.
         */
        fun checkServiceActive()
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
        fun showShotlNotPossible(errorMsg: String?)
        fun showShotlNotPossibleOutOfSchedule(errorMsg: String?)
        fun showShotlNotPossibleServiceUnavailable(errorMsg: String?)
        fun showServiceAlreadyInProgress()
        fun activateWheelchair()
        fun deactivateWheelchair()
        fun showWheelchair()
        fun hideWheelchair()
        fun showPopupInfoNoWheelchair()
        fun activateButtonShotl()
        fun deactivateButtonShotl()
        fun activateButtonScheduleRide()
        fun deactivateButtonScheduleRide()
    }
}
