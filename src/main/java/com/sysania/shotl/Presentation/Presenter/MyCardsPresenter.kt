/*
 * Connects a card-management screen to the payments use case. View actions start calls on
 * UCPayments, and the results come back through the CallbackChooseCard methods, which update the
 * view or the base screen. base and view are set in attachView and cleared in detachView, and
 * every use of them is null-safe. A progress bar is shown before loading or adding a card, and it
 * is hidden in showCards, showError or goToError. Both an added card and a deleted card lead to
 * getCards, so the list is fetched again after each change.
 */
package com.sysania.shotl.Presentation.Presenter

import android.app.Activity
import android.content.Intent

import com.sysania.domain.entities.MyCard
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IMyCards
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.usecases.payments.CallbackChooseCard
import com.sysania.usecases.payments.UCPayments
import com.sysania.utils.Log
import com.stripe.android.model.Card
import com.stripe.android.model.PaymentMethodCreateParams

class MyCardsPresenter: IMyCards.Presenter, CallbackChooseCard {

    private val TAG = MyCardsPresenter::class.java.simpleName

    /**
     * Nullable so that results arriving after detachView reach no screen.
     */
    private var base: IBase? = null
    private var view: IMyCards.View? = null

    private val ucPayments: UCPayments = DependencyProviderUseCases.provideUCPayments()

    override fun attachView(base: IBase, view: IMyCards.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    /**
     * Stripe is set up before the first fetch. The progress bar shown here stays until showCards
     * or an error callback hides it.
     */
    override fun initStripe(activity: Activity) {
        view?.showProgressBar()
        ucPayments.initStripe(activity)
        getCards()
    }

    override fun deleteCard(myCard: MyCard) {
        ucPayments.deleteCard(myCard)
    }

    override fun responseConfirmSetupIntent(requestCode: Int, data: Intent, card: Card) {
        ucPayments.confirmSetupIntentResponse(requestCode, data, card)
    }

    /**
     * Passes this presenter as the callback, so the answer arrives in showCards, showError or
     * goToError.
     */
    override fun getCards() {
        ucPayments.getCards(this)
    }

    override fun addCard(paymentMethodCreateParams: PaymentMethodCreateParams?) {
        view?.showProgressBar()
        ucPayments.setupIntent(paymentMethodCreateParams)
    }

    /**
     * Runs after a card has been set up. It swaps the add-card layout back to the card list and
     * reloads the list.
     */
    override fun cardAdded() {
        view?.hideLayoutAddCard()
        view?.showLayoutMyCards()
        getCards()
    }

    override fun showCards(myCards: List<MyCard>) {
        view?.hideProgressBar()
        view?.showCards(myCards)
    }

    override fun cardDeleted() {
        getCards()
    }

    /**
     * The message may be null. It is logged and passed to the toast as it is.
     */
    override fun showError(msg: String?) {
        Log.d(TAG, "ERROR payments $msg")
        view?.hideProgressBar()
        base?.showToast(msg)
    }

    override fun goToError() {
        view?.hideProgressBar()
        base?.goToError()
    }

}
