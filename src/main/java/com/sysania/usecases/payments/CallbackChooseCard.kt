package com.sysania.usecases.payments

import com.sysania.domain.entities.MyCard

/**
 * What [UCPayments] (and [MyEphemeralKeyProvider]) report to the saved-cards screen.
 */
interface CallbackChooseCard {

    /** A new card was set up and saved. */
    fun cardAdded()

    fun showCards(myCards: List<MyCard>)

    fun cardDeleted()

    /** A refused call or card; null when there is no message to show. */
    fun showError(msg: String?)

    /** No answer could be had from the server. */
    fun goToError()
}
