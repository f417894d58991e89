package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking

/**
 * Last step of scheduling rides: the times the server offers for the cart, the total, how to pay,
 * and the confirmation.
 */
interface IConfirmPrebooking {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun saveShoppingCartAndServiceFromIntent(shoppingCartPrebookingFromIntent: ShoppingCartPrebooking, serviceFromIntent: Service)
        fun getPrebookingsInShoppingCart(): List<Prebooking>
        fun getRouteStopAddressPickup(): String?
        fun getRouteStopAddressDropoff(): String?
        fun getService(): Service
        fun cancelPrebooking(prebooking: Prebooking)
        fun finishWithoutConfirm()
        /**
         * cardId is the card chosen on the cards screen; null when paying on board or when the
         * area has no payments.
         */
        fun confirmPrebookings(cardId: String? = null)
        fun isPaymentsEnabled(): Boolean
        fun payLaterAllowed(): Boolean
        fun isPayLaterActivated(): Boolean
        fun updatePayLaterService(payLaterActivated: Boolean)
        fun goBackToRequestPrebookings()
        fun initPaymentFlow()
    }

    interface View {

        fun setTotalPrice(prebookingsInShoppingCart: List<Prebooking>)
        fun activateButtonConfirm()
        fun deactivateButtonConfirm()
        fun showProgressBar()
        fun hideProgressBar()
    }
}
