package com.sysania.shotl.Presentation.Contracts

import android.app.Activity
import android.content.Intent
import com.sysania.domain.entities.MyCard
import com.stripe.android.model.Card
import com.stripe.android.model.PaymentMethodCreateParams

/**
 * The user's saved payment cards: list, add, delete, and choose one for a payment.
 */
interface IMyCards {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        /**
         * Sets up the payment service for this screen and loads the cards.
         */
        fun initStripe(activity: Activity)
        fun getCards()
        /**
         * params is null while the card form is incomplete.
         */
        fun addCard(paymentMethodCreateParams: PaymentMethodCreateParams?)
        /**
         * Hands the payment service's activity result (card set-up confirmation) back to it.
         */
        fun responseConfirmSetupIntent(requestCode: Int, data: Intent, card: Card)
        fun deleteCard(myCard: MyCard)
    }

    interface View {

        fun showLayoutMyCards()
        fun hideLayoutMyCards()
        fun showLayoutAddCard()
        fun hideLayoutAddCard()
        fun showProgressBar()
        fun hideProgressBar()
        fun showCards(myCards: List<MyCard>)
        fun selectCard(myCard: MyCard)
        fun showPopupDeleteCard(myCard: MyCard)
    }
}
