/*
 * Defines the contract for the screen that reviews a cart of prebookings before they are
 * requested. The presenter holds the cart and the service, deletes entries and checks for
 * emptiness, while the view toggles the request button, the empty message and the progress bar.
 */
package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking

interface IRequestPrebookings {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun getPrebookingsCountAndGoToAddPrebooking()
        fun getPrebookingsFromCart() : List<Prebooking>
        fun deletePrebooking(prebooking: Prebooking)
        fun checkIfCartIsEmpty()
        fun requestPrebookings()
        /**
         * The cart may be null but the service may not, so a service always arrives with the
         * screen.
         */
        fun saveShoppingCartAndServiceFromIntent(shoppingCartFromIntent: ShoppingCartPrebooking?, serviceFromIntent: Service)
        fun finishWithoutRequest()

    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
        fun showMsgNoPrebookings()
        fun hideMsgNoPrebookings()
        fun activateButtonRequest()
        fun deactivateButtonRequest()
        /**
         * Lets the presenter remove a single prebooking from the displayed list.
         */
        fun deletePrebooking(prebooking: Prebooking)

    }

}
