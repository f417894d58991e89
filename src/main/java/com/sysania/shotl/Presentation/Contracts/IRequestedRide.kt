/*
 * Defines the contract for the screen that confirms a requested ride. The presenter stores the
 * service from the intent and exposes its points, routes and minute counts for display. The view
 * enables or disables the confirm button and shows why a ride is not possible.
 */
package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.ShotlRoute

interface IRequestedRide {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        /**
         * The payment method is passed as a String id; null when the ride is paid on board.
         */
        fun confirmService(paymentMethodId: String?)
        fun saveRequestedServiceFromIntent(requestedServiceFromIntent: Service)
        fun getStartPointOfService() : ShotlLocation?
        fun getMinutesToPickup() : Int
        fun getMinutesWalkingToPickup() : Int
        fun getMinutesOfShotl() : Int
        fun getMinutesWalkingToEnd() : Int
        /**
         * Nullable list, so a service without routes must be handled by the caller.
         */
        fun getShotlRoutesOfService() : List<ShotlRoute>?
        fun getPickupPointOfService() : ShotlLocation?
        fun getDropoffPointOfService() : ShotlLocation?
        fun getSecondsToBook() : Int
    }

    interface View {

        fun activateButton()
        fun deactivateButton()
        fun showProgressBar()
        fun hideProgressBar()
        /**
         * The message may be null, so the view needs its own fallback text.
         */
        fun showShotlNotPossible(message: String?)

    }

}
